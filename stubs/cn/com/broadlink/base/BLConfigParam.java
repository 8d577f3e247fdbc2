// Stand-in for the vendor device SDK: string key/value options handed to SDK calls.
package cn.com.broadlink.base;

import java.util.HashMap;

public class BLConfigParam extends HashMap<String, String> {
}
