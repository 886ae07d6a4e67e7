/*
 * Builds a short block of text lines followed by the ESC "m" byte pair and writes it to the names
 * com4 and com4:. Each name is written twice, once through an appending text writer and once
 * through a raw byte stream. Failures only print stack traces.
 */
package evtevex.testes;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileWriter;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;

public class TesteCaret extends JFrame{

    JTextField field2 = new JTextField();
    JButton botaoMudar = new JButton("mudar");

    public TesteCaret() {
        
        super("");
    }

    public static void main(String[] args) {

        StringBuilder buf = new StringBuilder();
        
        buf.append("Teste de corte\n");
        buf.append("Utilizando ESC + m\n");
        buf.append("Utilizando ESC + m\n");
        buf.append("Utilizando ESC + m\n");
        buf.append("Utilizando ESC + m\n");
        buf.append("Utilizando ESC + m\n");
        buf.append("Utilizando ESC + m\n");
        buf.append("Utilizando ESC + m\n");
        buf.append("Utilizando ESC + m\n");
        buf.append("Utilizando ESC + m\n");
        buf.append("==================\n");
        // ESC is character 27. The sequence comes after the separator line as the last bytes of
        // the buffer.
        buf.append((char)27).append("m");
        
        
        // The first route appends text through escreverArquivoTexto, and its true or false result
        // is not checked here.
        escreverArquivoTexto("com4", buf.toString());
        
        try {
            // The second route writes raw bytes in the platform default charset. A
            // FileOutputStream opened without append truncates any regular file of that name
            // first.
            FileOutputStream file = new FileOutputStream("com4");
            file.write(buf.toString().getBytes());
            file.flush();
            file.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        escreverArquivoTexto("com4:", buf.toString());
        
        try {
            FileOutputStream file = new FileOutputStream("com4:");
            file.write(buf.toString().getBytes());
            file.flush();
            file.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        
        
    }
    
    
    /**
     * Appends texto to nomeArquivo, creating the file if it is absent. It returns true on success
     * and false on any exception, without reporting the exception.
     */
    public static boolean escreverArquivoTexto(String nomeArquivo, String texto){
        try{
            BufferedWriter out = new BufferedWriter(new FileWriter(nomeArquivo, true));
            out.write(texto);
            out.close();
            return true;
        }catch(Exception e){
            return false;
        }
    }
}
