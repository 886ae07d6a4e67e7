/*
 * Streams an XML document straight to a file instead of building it in memory. abrirArquivo opens
 * the writer and writes the declaration. abrir and fechar write start and end tags on lines of
 * their own, while a stack of open tags tracks nesting and sets a two-space indentation.
 * escreverItem writes one-line elements, and every write goes through escrever, which fails while
 * no file is open. fecharArquivo closes only when every opened tag has been closed; cancelar
 * closes and deletes the partial file instead.
 */
package evtevex.util.xml;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.IOException;
import java.util.Stack;

public class EscreveArquivoXML
{
    private String versao;
    private String encoding;
    /**
     * Number of spaces written before each line: it grows by 2 per open tag and never drops below
     * 0.
     */
    private int indentacao = 0;
    /**
     * The file being written: set when it is opened, cleared on a successful close, and used by
     * cancelar to delete it.
     */
    private File arquivo;
    /**
     * Null while no file is open; escrever and fecharArquivo check it before touching the stream.
     */
    private BufferedWriter writer;
    /**
     * Names of tags opened but not yet closed, with the innermost one on top.
     */
    private Stack<String> abertas = new Stack<String>();
    /**
     * When true, escreverItem passes each value through StringUtil.tratarEntidadesHTML before
     * writing it.
     */
    private boolean tratarEspeciais;

    public EscreveArquivoXML()
    {
        this("1.0", "ISO_8859-1", false);
    }

    public EscreveArquivoXML(boolean tratarCaracteresEspeciais)
    {
        this("1.0", "ISO-8859-1", tratarCaracteresEspeciais);
    }

    public EscreveArquivoXML(String versao, String encoding, boolean tratarCaracteresEspeciais)
    {
        super();

        Funcoes.validarNaoNull(versao, "versao");
        Funcoes.validarNaoNull(encoding, "encoding");

        this.versao = versao;
        this.encoding = encoding;
        this.tratarEspeciais = tratarCaracteresEspeciais;
    }

    public void abrirArquivo(String nomeArquivo) throws EscreveArquivoXMLException
    {
        try
        {
            // arquivo is assigned inside the expression so the error message below can name the
            // file when it cannot be opened.
            writer = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(arquivo = new File(nomeArquivo)), encoding));
            // The declaration names the same encoding that was given to the OutputStreamWriter, so
            // the header matches the bytes; for example, 1.0 and ISO-8859-1 give <?xml
            // version="1.0" encoding="ISO-8859-1"?>.
            writer.write("<?xml version=\"");
            writer.write(versao);
            writer.write("\" encoding=\"");
            writer.write(encoding);
            writer.write("\"?>\n");
        }
        catch (IOException e)
        {
            // An unknown encoding name raises UnsupportedEncodingException, which is an
            // IOException, so it ends up here as well.
            throw new EscreveArquivoXMLException("Não foi possível abrir o arquivo \""
                                                 + arquivo + "\"", e.getCause());
        }
    }

    public void fecharArquivo() throws EscreveArquivoXMLException
    {
        if (writer == null)
        {
            throw new EscreveArquivoXMLException("Não é possivel fechar o arquivo, pois não está aberto");
        }
        // With a tag still open, the writer is left open and the top tag is named, so the caller
        // can close it and try again.
        if (!abertas.isEmpty())
        {
            throw new EscreveArquivoXMLException("O arquivo não pode ser fechado, pois a tag \"" +
                                                 abertas.peek() + "\" ainda está aberta");
        }
        try
        {
            writer.close();
            // Clearing writer makes any later write fail with the "not opened" error.
            writer = null;
            arquivo = null;
        }
        catch (IOException e)
        {
            throw new EscreveArquivoXMLException("Não foi possível tentar fechar o arquivo");
        }
    }

    public void cancelar()
    {
        if (writer != null)
        {
            try
            {
                // Because delete comes after close in the same try, a failing close skips the
                // deletion and its exception is swallowed.
                writer.close();
                arquivo.delete();
            }
            catch (IOException e)
            {
            }
        }
    }

    public void abrir(String tag) throws EscreveArquivoXMLException
    {
        // The start tag is written at the current depth and the depth then grows; at depth 0,
        // abrir("a") writes "<a>" and the next line starts with 2 spaces.
        escrever("<" + tag + ">");
        indentar();
        abertas.add(tag);
    }

    public void fechar(String tag) throws EscreveArquivoXMLException
    {
        if (abertas.isEmpty())
        {
            throw new EscreveArquivoXMLException("A tag \"" + tag +
                                                 "\" não pode ser fechada, pois não foi aberta");
        }
        // Names are compared ignoring case, so fechar("A") closes an open "a" but writes "</A>".
        if (!abertas.peek().equalsIgnoreCase(tag))
        {
            throw new EscreveArquivoXMLException("A tag \"" + tag + "\" não pode ser fechada, pois a tag \""
                                                 + abertas.peek() + "\" ainda está aberta");
        }

        // Indentation shrinks before the end tag is written, which lines the end tag up with its
        // start tag.
        desindentar();
        escrever("</" + tag + ">");
        abertas.pop();
    }

    public void escreverItem(String tag, String valor) throws EscreveArquivoXMLException
    {
        // A null or blank tag or value writes nothing, so empty elements are left out of the file.
        if ((tag != null && valor != null) && (tag.trim().length() > 0 && valor.trim().length() > 0))
        {
            escrever(StringUtil.getTag(tag, (tratarEspeciais ?
                                             StringUtil.tratarEntidadesHTML(valor, false) : valor)));
        }
    }

    private void escrever(String texto) throws EscreveArquivoXMLException
    {
        if (writer == null)
        {
            throw new EscreveArquivoXMLException("O arquivo não pode ser escrito, pois não foi aberto");
        }
        try
        {
            // Each line is the indentation spaces, then the text, then a newline.
            writer.write(StringUtil.repeteCaractere(' ', indentacao));
            writer.write(texto);
            writer.write('\n');
        }
        catch (IOException e)
        {
            throw new EscreveArquivoXMLException("Não foi possível tentar escrever no arquivo");
        }
    }

    private void indentar()
    {
        indentacao += 2;
    }

    private void desindentar()
    {
        indentacao = Math.max(0, indentacao - 2);
    }

    public File getArquivo()
    {
        return arquivo;
    }
}
