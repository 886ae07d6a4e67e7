/*
 * Prints a sample string after removing the matches of a tag-like regular expression.
 */
package evtevex.testes;

public class TesteCPF {
    
    
    
    
    
    public static void main(String[] args) {
            String texto = ".......";
            System.out.println(texto.replaceAll("\\<.[html]*[b]*[i]*[u]*[sub]*[sup]*\\>", ""));
    }
}
