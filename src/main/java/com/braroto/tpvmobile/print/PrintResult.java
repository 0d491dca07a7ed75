package com.braroto.tpvmobile.print;

public class PrintResult {
}
