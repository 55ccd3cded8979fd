/*
 * Plain holder for one contents entry: a name, start and end page addresses and matching version
 * strings, all starting from fixed defaults.
 */
package com.rallavio.lib.database;

public class ContentsInfo {

      public String name = "unknown_book";

      public long startAddress = 76965814018060L;
      public long endAddress = 76965814018060L;

      // max_ver : 70.0.17.107 --> end_addr is 70 0 17 107
      // min_ver : 70.0.17.0   --> bgn_addr is 70 0 17   0
      public String fromVersion = "70.0.17.0";
      public String toVersion = "70.0.17.107";

}
