package com.apptimize;

import java.util.TreeSet;

/*package*/ class KeySet extends TreeSet {
}
