package com.braroto.tpvmobile.print;

public interface IPrintListener {

    void complete(PrintResult printResult);

    void error(PrintError printError);
}
