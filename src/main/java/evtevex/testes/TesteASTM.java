/*
 * Prints the mod-256 checksum that Checksum computes for one fixed frame string, written with
 * bracketed markers for control characters.
 */
package evtevex.testes;

import evtevex.laboratorio.interfaceamento.util.Checksum;

public class TesteASTM {
    
    public TesteASTM() {
        System.out.println(Checksum.getChecksumMod256("[STX]3O|1|010001202530||^^^32^COLL^0\\^^^35^TRIL^0|R||||||N|||Serum|||||||||||O|[CR][ETX]"));
    }
    
    public static void main(String[] args) {
        new TesteASTM();
    }
}
