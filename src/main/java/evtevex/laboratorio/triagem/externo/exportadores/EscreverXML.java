/*
 * Writes an XML file front to back in ISO-8859-1, keeping a stack of open tag names so every close
 * must match the innermost open tag. Failures are reported through ErrorLogger.mostraMensagem
 * instead of thrown, so a failed open leaves writer null and later writes only report. The
 * expected order is the constructor, nested abrirTag and fecharTag calls, then fecharArquivo;
 * cancelar discards the file instead.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Stack;

public class EscreverXML {
    private File arquivo;
    private BufferedWriter writer;
    /**
     * Names of tags opened without self-closing, innermost on top.
     */
    private Stack<String> abertas = new Stack<>();

    /**
     * Cria o arquivo XML com o nome informado e escreve o cabeçalho.
     * Ao final use fecharArquivo() para gravá-lo.
     */
    public EscreverXML(String nomeArquivo) {
        try {
            // The header declares ISO-8859-1 to match the writer's charset.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(arquivo = new File(nomeArquivo)), StandardCharsets.ISO_8859_1));
            writer.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
        } catch (IOException e) {
            ErrorLogger.mostraMensagem(null, e
                .getMessage(), e.getStackTrace(), "ExportacaoParaAlvaro: 186");
        }
    }

    public File getArquivo() {
        return arquivo;
    }

    /**
     * Attributes with a null key or value are skipped, and values are trimmed and escaped by
     * StringUtil.textoXML. For example, ("a", {b=c}, true) writes <a b="c" /> and a line feed;
     * with fechar false the tag is pushed and must later be closed.
     */
    public void abrirTag(String tag, Map<String, String> atributos, boolean fechar) {
        escrever("<" + tag + " ");
        if (atributos != null) {
            for (Map.Entry<String, String> atributo : atributos.entrySet()) {
                if (atributo.getKey() == null || atributo.getValue() == null) {
                    continue;
                }
                escrever(atributo.getKey().trim());
                escrever("=\"");
                escrever(StringUtil.textoXML(atributo.getValue().trim()));
                escrever("\" ");
            }
        }
        if (fechar) {
            escrever("/>", true);
        } else {
            escrever(">", true);
            abertas.add(tag);
        }
    }

    public void abrirTag(String tag) {
        abrirTag(tag, null, false);
    }

    public void abrirTag(String tag, Map<String, String> atributos) {
        abrirTag(tag, atributos, false);
    }

    private void escrever(String texto, boolean quebra) {
        if (writer == null) {
            ErrorLogger.mostraMensagem(null, "O arquivo não pode ser escrito, pois não foi aberto", null, "ExportacaoParaAlvaro: 207");
        } else {
            try {
                writer.write(texto);
                if (quebra) {
                    writer.write(10); //next line
                }
            } catch (IOException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExportacaoParaAlvaro: 215");
            }
        }
    }

    private void escrever(String texto) {
        escrever(texto, false);
    }

    /**
     * The name is compared with the top of the stack ignoring case. On a mismatch or an empty
     * stack nothing is written and the stack is unchanged.
     */
    public void fecharTag(String tag) {
        if (abertas.isEmpty()) {
            ErrorLogger.mostraMensagem(null, "A tag \"" + tag + "\" não pode ser fechada, pois não foi aberta", null, "ExportacaoParaAlvaro: 241");
        } else {
            if (!abertas.peek().equalsIgnoreCase(tag)) {
                ErrorLogger.mostraMensagem(null, "A tag \"" + tag + "\" não pode ser fechada, pois a tag \""
                        + abertas.peek() + "\" ainda está aberta", null, "ExportacaoParaAlvaro: 243");
            } else {
                escrever("</" + tag + ">", true);
                abertas.pop();
            }
        }
    }

    /**
     * Refuses while any tag is still open. After a successful close writer and arquivo are null,
     * so getArquivo returns null and a second call reports the file as not open.
     */
    public void fecharArquivo() {
        if (writer == null) {
            ErrorLogger.mostraMensagem(null, "Não é possivel fechar o arquivo, pois não está aberto", null, "ExportacaoParaAlvaro: 256");
        } else {
            if (!abertas.isEmpty()) {
                ErrorLogger.mostraMensagem(null, "O arquivo não pode ser fechado, pois a tag \""
                        + abertas.peek() + "\" ainda está aberta", null, "ExportacaoParaAlvaro: 258");
            } else {
                try {
                    writer.close();
                    writer = null;
                    arquivo = null;
                } catch (IOException e) {
                    ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExportacaoParaAlvaro: 266");
                }
            }
        }
    }

    /**
     * Closes the writer and deletes the partly written file.
     */
    public void cancelar() {
        if (writer != null) {
            try {
                writer.close();
                arquivo.delete();
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Stack.peek throws EmptyStackException when no tag is open.
     */
    public String ultimaTag() {
        return abertas.peek();
    }
}
