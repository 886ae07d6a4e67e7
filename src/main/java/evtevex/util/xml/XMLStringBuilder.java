/*
 * Keeps the XML as a list of lines, each a StringBuilder that already carries its leading spaces.
 * The escrever overloads add one-line elements through the varargs escrever, which prefixes the
 * current indentation. The header methods insert the declaration at the front, so they can be
 * called after content has been added. Another builder's lines can be nested under a wrapping tag,
 * getXML joins all lines with newlines, and limpar resets the lines, the stack and the indentation
 * together.
 */
package evtevex.util.xml;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;

/**
 * Monta um XML em memória, linha a linha, indentando as tags abertas com {@link #abrir(String)}
 * e fechadas com {@link #fechar(String)}.
 */
public class XMLStringBuilder
{
    /**
     * One entry per output line, already holding its indentation; once a header is written, index
     * 0 holds the declaration.
     */
    private ArrayList<StringBuilder> itens = new ArrayList<StringBuilder>();
    private Stack<String> tagsAbertas = new Stack<String>();
    private int indentacao = 0;
    /**
     * Only the two-argument escrever(tag, valor) reads this flag.
     */
    private boolean tratarEspeciais = false;

    public XMLStringBuilder()
    {
        this.tratarEspeciais = false;
    }

    public XMLStringBuilder(boolean tratarEspeciais)
    {
        this.tratarEspeciais = tratarEspeciais;
    }

    /**
     * Escreve o header necessário para arquivos XML.<br>
     * Escreve o simples, não personalizados. Para personalizar veja {@link #escreveHeaderAlvaro(String, String)}
     * 
     * @param versaoXML
     * @param codificacao
     */
    public void escreveHeader(String versaoXML, String codificacao)
    {
        if (!Funcoes.textoVazio(versaoXML) && !Funcoes.textoVazio(codificacao))
        {
            StringBuilder buf = new StringBuilder();
            buf.append("<?xml version=\"")
                    .append(versaoXML)
                    .append("\" encoding=\"")
                    .append(codificacao)
                    .append("\"?>");

            // Inserting at position 0 puts the declaration first even when elements were added
            // before it.
            itens.add(0, buf);
        }
    }

    public void limpar()
    {
        // This also drops any header written earlier.
        itens.clear();
        tagsAbertas.clear();
        indentacao = 0;
    }

    public void abrir(String tag)
    {
        abrir(tag, null);
    }

    public void abrir(String tag, Map<String, String> atributos)
    {
        // getStringDeAtributos returns an empty string when there are no attributes, which leaves
        // a plain "<tag>".
        escrever("<", tag, getStringDeAtributos(atributos), ">");

        indentar();

        tagsAbertas.add(tag);
    }

    public void fechar(String tag) throws XMLStringBuilderException
    {
        if (tagsAbertas.isEmpty())
        {
            throw new XMLStringBuilderException("A tag \"" + tag + "\" não pode ser fechada, pois não foi aberta");
        }

        // Names are compared ignoring case, so the end tag is written with the spelling passed
        // here.
        if (!tagsAbertas.peek().equalsIgnoreCase(tag))
        {
            throw new XMLStringBuilderException("A tag \"" + tag + "\" não pode ser fechada, pois a tag \"" + tagsAbertas.peek() + "\" ainda está aberta");
        }

        desindentar();

        escrever("</", tag, ">");

        tagsAbertas.pop();
    }

    public void escrever(String tag, String valor)
    {
        // Only this overload escapes the value; the three-argument form writes valor exactly as
        // given.
        escrever(tag, (this.tratarEspeciais ? StringUtil.tratarEntidadesHTML(valor, false) : valor), null);
    }

    public void escrever(String tag, String valor, Map<String, String> atributos)
    {
        if (tag != null && tag.trim().length() > 0)
        {
            // The whole element goes on one line, and a null value gives an empty element such as
            // <id></id>.
            escrever("<", tag, getStringDeAtributos(atributos), ">", (valor == null ? "" : valor), "</", tag, ">");
        }
    }

    public void escrever(String tag, XMLStringBuilder xml)
    {
        escrever(tag, xml, null);
    }

    public void escrever(String tag, XMLStringBuilder xml, Map<String, String> atributos)
    {
        if (tag != null && xml != null)
        {
            try
            {
                // Each copied line gets this builder's current indentation added in front of its
                // own; after abrir at depth 0, an inner line "  <b>" becomes "    <b>".
                abrir(tag, atributos);
                for (StringBuilder bui : xml.itens)
                {
                    escrever(bui.toString());
                }
                fechar(tag);
            }
            catch (XMLStringBuilderException e)
            {
                // não ocorre: a tag acabou de ser aberta
            }
        }
    }

    public void escrever(String... strs)
    {
        // Called with no arguments it adds no line at all.
        if (strs.length > 0)
        {
            StringBuilder bui = new StringBuilder();
            bui.append(StringUtil.repeteCaractere(' ', indentacao));
            for (String str : strs)
            {
                bui.append(str);
            }
            itens.add(bui);
        }
    }

    public void trimToSize()
    {
        if (itens != null)
        {
            // Releases spare capacity in the list and in every line, which is useful once building
            // has finished.
            itens.trimToSize();
            for (StringBuilder aux : itens)
            {
                aux.trimToSize();
            }
        }
    }

    public void escreverCData(String tag, String valor)
    {
        // The content is neither escaped nor affected by tratarEspeciais, and a null value gives
        // an empty CDATA section.
        escrever("<", tag, ">", "<![CDATA[" + (valor == null ? "" : valor) + "]]>", "</", tag, ">");
    }

    public String getXML()
    {
        StringBuilder bui = new StringBuilder();
        // Every line ends with '\n', the last one included; an empty builder gives "".
        for (StringBuilder item : itens)
        {
            bui.append(item.toString());
            bui.append('\n');
        }
        return bui.toString();
    }

    protected String getStringDeAtributos(Map<String, String> atributos)
    {
        StringBuilder bui = new StringBuilder();
        if (atributos != null)
        {
            // Attributes appear in the map's iteration order; for example, {id=7} yields `
            // id="7"`.
            for (String atr : atributos.keySet())
            {
                bui.append(' ').append(atr).append("=\"").append(atributos.get(atr)).append("\"");
            }
        }
        return bui.toString();
    }

    private void indentar()
    {
        indentacao += 2;
    }

    private void desindentar()
    {
        indentacao = Math.max(0, indentacao - 2);
    }

    public boolean vazio()
    {
        // A header counts as a line, so a builder holding only a header is not empty.
        return itens.size() == 0;
    }

    @Override
    public String toString()
    {
        return getXML();
    }

    /**
     * Escreve o header necessário para arquivos XML.<br>
     * Padrão <?xml version="XXX" encoding="XXXX" standalone="yes"?>
     * 
     * @param versaoXML
     * @param codificacao
     */
    public void escreveHeaderAlvaro(String versaoXML, String codificacao)
    {
        if (!Funcoes.textoVazio(versaoXML) && !Funcoes.textoVazio(codificacao))
        {
            StringBuilder buf = new StringBuilder();
            // Same as escreveHeader plus standalone="yes"; for example, 1.0 and UTF-8 give <?xml
            // version="1.0" encoding="UTF-8" standalone="yes"?>.
            buf.append("<?xml version=\"").append(versaoXML).append("\" encoding=\"").append(codificacao).append("\"").append(" standalone=\"yes\"?>");
            itens.add(0, buf);
        }
    }

    // abre a tag escrevendo "/>" no final do texto, em vez de ">"
    public void abrirTagAlvaro(String tag, Map<String, String> atributos)
    {
        // The tag is written self-closed but is still pushed and indented, so later lines nest one
        // level deeper until it is popped.
        escrever("<", tag, getStringDeAtributos(atributos), "/>");
        indentar();

        tagsAbertas.add(tag);
    }

    // fecha a tag sem validar se é a última aberta
    public void fecharTagAlvaro(String tag) throws XMLStringBuilderException
    {
        // Unlike fechar, this pops the top tag without comparing it to tag; with no tag open,
        // Stack.pop throws EmptyStackException after the end tag has already been written.
        desindentar();

        escrever("</", tag, ">");

        tagsAbertas.pop();
    }
}
