/*
 * Stand-in for the host platform's CustomParam: the keys of the custom system parameters to look
 * up. Leaves out the organisation and app scope of a lookup.
 */
package kd.bos.entity.param;

import java.util.HashSet;
import java.util.Set;

public class CustomParam {

    private final Set<String> searchKeySet = new HashSet<>();

    public Set<String> getSearchKeySet() {
        return searchKeySet;
    }
}
