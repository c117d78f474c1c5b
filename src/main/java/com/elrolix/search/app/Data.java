/*
 * Plain holder for a list of DeniedHosts records, with no behavior.
 */
package com.elrolix.search.app;

import java.util.List;

public class Data {

    public List<DeniedHosts> deniedHosts;

}
