// Stand-in for the QuickBlox SDK's StringifyArrayList: a list sent as comma-separated text.
package com.quickblox.core.helper;

import java.util.ArrayList;

public class StringifyArrayList<T> extends ArrayList<T> {
}
