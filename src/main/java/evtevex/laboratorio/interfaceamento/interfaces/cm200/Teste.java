package evtevex.laboratorio.interfaceamento.interfaces.cm200;

import evtevex.laboratorio.interfaceamento.util.Checksum;

/**
 * Standalone program that prints the mod-256 checksum of a sample frame ending in CR (13) and ETX
 * (3).
 */
public class Teste {

    public static void main(String args[]) {
        //FNR = Flag indicating there are numerical results to follow (F) or no numerical
        //results, i.e., qualitative only (N)
        String data = "2Q|1|ALL||ALL||20100727150000|20100727235900|||||F" + (char) 13 + (char) 3;

        System.out.println(Checksum.getChecksumMod256(data));
    }
}
