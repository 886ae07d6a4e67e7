package evtevex.laboratorio.digitacao.componente;

import evtevex.laboratorio.configurador.Constantes;
import evtevex.laboratorio.configurador.historicos.DialogoHistorico;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.swing.FocusManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Document with two modes. In code mode the text is the descriptions of the stacked codes followed
 * by an input slot "[...]". In free mode the text is edited directly, and only when
 * permissaoAlterar is set.
 */
class DocumentoHistorico extends DefaultStyledDocument implements CaretListener, FocusListener, KeyListener {

    private JTextComponent text;//texto que o está contido o documento
    private boolean entradaCodigo = true;//entrada por código ou descrição dos históricos
    private boolean permissaoAlterar = false;
    private int qtdeMax = 1;
    private Stack<String> pilha = new Stack<String>();
    private Map<String, String> historicosPorCodigo;//históricos disponiveis
    private Map<String, String> historicosPorMnemonico;//históricos disponiveis
    private boolean processar;//se a aplicação pode ser processada na perda de foco
    private boolean processarTemp;
    private List<Component> componentesFoco = new ArrayList<Component>();
    //atributos para styledDocument.
    private final int NEGRITO = 1;
    private final int ITALICO = 3;
    private final int SUBLINHADO = 5;

    /**
     * Cria uma nova instacia do DocumentoHistorico
     *
     * @param text
     */
    public DocumentoHistorico(JTextComponent text) {

        try {
            this.text = text;
            this.text.addCaretListener(this);
            this.text.addFocusListener(this);
            this.text.addKeyListener(this);
            // super bypasses the digit filter, so the document starts in code mode with an empty
            // slot.
            super.insertString(0, "[ ]", null);
            processarTemp = true;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DocumentoHistorico: 440");
        }
    }

    @Override
    public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
        if (entradaCodigo) {
            // In code mode only an optional minus followed by digits is accepted, and only at an
            // offset before the end, so the closing "]" always stays last. With "[ ]", typing 7 at
            // offset 1 replaces the placeholder space and gives "[7]".
            if (offset < getLength() && str.matches("\\-?\\d+")) {
                if (getText(offset, 1).equals(" ")) {
                    super.remove(offset, 1);
                }
                super.insertString(offset, str, attr);
            }
        } else if (permissaoAlterar) {
            // Free text is truncated to the width still free in the component.
            super.insertString(offset, subString(str), attr);
        }
    }

    @Override
    public void remove(int offs, int len) throws BadLocationException {
        if (entradaCodigo) {
            // In code mode only digit text after offset 0 can be deleted, so the brackets and
            // descriptions survive. If the slot becomes empty, the placeholder space is put back:
            // removing 1 character at 1 from "[7]" leaves "[]", and lastIndexOf('[') + 1 == 1
            // restores "[ ]".
            if (offs > 0 && getText(offs, len).matches("\\-?\\d+")) {
                super.remove(offs, len);
                if ((getText(0, getLength()).lastIndexOf('[') + 1) == offs) {
                    super.insertString(offs, " ", null);
                }
            }
        } else if (permissaoAlterar) {
            super.remove(offs, len);
        }
    }

    public void keyPressed(KeyEvent e) {
        try {
            if (e.getKeyCode() == KeyEvent.VK_F2 && entradaCodigo) {//chama dialogo
                DialogoHistorico dh = DialogoHistorico.novaInstancia(text.getTopLevelAncestor());
                if (dh == null) {
                    return;
                }
                dh.setHistoricos(historicosPorCodigo);
                dh.setLocationRelativeTo(null);
                dh.setVisible(true);
                if (dh.ok()) {
                    pilha.push(dh.getCodigoSelecionado());
                    atualizar(null);
                }
                text.requestFocus();
            } else if (e.getKeyCode() == KeyEvent.VK_F5) {
                if (entradaCodigo
                        && !pilha.isEmpty()) {//apaga historico anterior
                    pilha.pop();
                }
                atualizar(null);
            } else if (e.getKeyCode() == KeyEvent.VK_F4) {//permite edição livre
                int index;
                // F4 works only when editing is permitted and an input slot exists. Everything
                // from the last "[" on is dropped, the descriptions stay as free text, and the
                // stack is cleared.
                if (permissaoAlterar && entradaCodigo
                        && (index = getText(0, getLength()).lastIndexOf('[')) > -1) {
                    super.remove(index, getLength() - index);
                    entradaCodigo = false;
                    pilha.clear();
                    text.setCaretPosition(getLength());
                }
            } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {//dar o focus para o prox. componente
                FocusManager.getCurrentManager().focusNextComponent();
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "DocumentoHistorico: 516");
        }
    }

    /**
     * Seta os componetes que não devem realizar o focus lost
     *
     * @param list
     */
    public void setComponentesFoco(List<Component> list) {
        if (list != null) {
            // A null list leaves the current list unchanged. Otherwise the contents are replaced.
            componentesFoco.clear();
            componentesFoco.addAll(list);
        }
    }

    public void focusGained(FocusEvent e) {
        // processar is copied from processarTemp only when focus arrives. So setProcessar(false)
        // called before the field gains focus suppresses processing of its next focus loss only,
        // and focusLost sets processarTemp back to true.
        processar = processarTemp;//processar perda de foco
        text.setCaretPosition(entradaCodigo ? getPosicaoCorreta() : getLength());//mova o cursor para fim da linha
    }

    public void focusLost(FocusEvent e) {
        try {
            if (!e.isTemporary()) {
                // Only permanent losses are handled. A known code is stacked, while an unknown one
                // is dropped when the display is rebuilt. With nothing typed, or in free mode, the
                // method returns before setProcessar(true).
                if (processar) {
                    String codigo = getCodigo().trim();//retorna o código do historico;
                    if (entradaCodigo && codigo.length() != 0) {
                        if (contemCodigo(codigo)) {
                            pilha.push(codigo);
                        }
                        atualizar(null);
                        Component o = e.getOppositeComponent();
                        // Focus is taken straight back below, so a listed ComponenteResultado is
                        // told not to process its own focus loss.
                        if (o instanceof ComponenteResultado
                                && verificarFoco(o)) {
                            ((ComponenteResultado) o).setProcessarPerdaDeFoco(false);
                        }
                        // Focus returns to the field after every processed code.
                        text.grabFocus();
                    } else {
                        return;
                    }
                }
                setProcessar(true);// apos cada perda de foco, setar Bool
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "DocumentoHistorico: 566");
        }
    }

    @Override
    public void caretUpdate(CaretEvent e) {
        if (entradaCodigo) {
            // In code mode the caret is pinned to the slot. The nested caretUpdate fired by
            // setCaretPosition sees the dot already in place, so it stops.
            int pos = getPosicaoCorreta();
            if (e.getDot() != pos) {
                text.setCaretPosition(pos);
            }
        }

    }

    /**
     * Permite ou não a alteração nos históricos digitados diretamente pelo
     * usuário.</br> Além disso, habilita a função 'F4' para esta edição.
     *
     * @param permissao
     */
    public void setPermissaoAlterar(boolean permissao) {
        permissaoAlterar = permissao;
    }

    public void setQuantidade(int qtde) {
        // Values of 1 or less are ignored, so at least one code is always allowed.
        if (qtde > 1) {
            qtdeMax = qtde;
        }
    }

    /**
     * Exibe o código dos históricos que serão inseridos manualmente
     *
     * @param codigo
     */
    public void setCodigo(String codigo) {
        try {
            entradaCodigo = true;
            pilha.clear();
            super.remove(0, getLength());
            super.insertString(0, "[" + codigo + "]", null);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DocumentoHistorico: 612");
        }
    }

    /**
     * Seta históricos digitados manualmente como alteráveis
     *
     * @param descricao
     */
    public void setDescricao(String descricao) {
        try {
            entradaCodigo = false;
            super.remove(0, getLength());
            // Text with "<html>" goes through atualizar to restore its styles. A non-null text
            // there keeps code entry closed.
            if (descricao.indexOf("<html>") >= 0) {
                atualizar(descricao);
            } else {
                super.insertString(0, descricao, null);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DocumentoHistorico: 627");
        }
    }

    /**
     * @param historicos
     */
    public void setHistoricos(Map<String, String> historicos, Map<String, String> historicosPorMnemonico) {
        historicosPorCodigo = historicos;
        this.historicosPorMnemonico = historicosPorMnemonico;
    }

    /**
     * Limpa o documento e habilita novamente a entrada de códigos
     */
    public void limpar() {
        try {
            entradaCodigo = true;
            pilha.clear();
            super.remove(0, getLength());
            super.insertString(0, "[ ]", null);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DocumentoHistorico: 650");
        }
    }

    /**
     * Seta se o documento deve ser processado ou não quando ocorrer uma perda
     * de foco no JTextComponent ao qual pertence
     *
     * @param processar
     */
    public void setProcessar(boolean processar) {
        processarTemp = processar;
    }

    /**
     * Retorna a descrição do histórico pelo código ou mnemônico
     *
     * @param codigo
     * @return a descrição do histórico
     */
    public String getDescricao(String codigo) {

        // Lookup order is code first, then mnemonic. An unknown key is returned as is, so it
        // displays as typed.
        if (historicosPorCodigo != null && historicosPorCodigo.containsKey(codigo)) {
            return historicosPorCodigo.get(codigo);
        } else if (historicosPorMnemonico != null && historicosPorMnemonico.containsKey(codigo)) {
            return historicosPorMnemonico.get(codigo);
        } else {
            return codigo;
        }
    }

    /**
     * Retorna a descrição das opções utilizadas
     *
     * @return uma String que contém históricos
     */
    public String getDescricoes() {
        StringBuilder bui = new StringBuilder();
        try {
            if (entradaCodigo) {
                // The Stack iterator goes from bottom to top, so descriptions appear in the order
                // the codes were pushed, each followed by a space.
                Iterator<String> itr = pilha.iterator();
                while (itr.hasNext()) {
                    bui.append(getDescricao(itr.next()));
                    bui.append(' ');
                }
            } else {
                bui.append(getText(0, getLength()));
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DocumentoHistorico: 693");
        }
        return bui.toString();
    }

    /**
     * Converte o 'maior que' e 'menor que' do texto do histórico, para não
     * ficar igual ao html de exibição
     *
     * @param texto o texto com tags html
     * @param gravarBanco define o local para onde o parametro será enviado
     *
     * @return String O texto com o >menor< e o >maior< convertidos
     */
    private String converteMaiorMenor(String texto, boolean gravarBanco) {
        // When saving, < and > are escaped unless they belong to a tag starting with /, u, b, i or
        // s. For example, "x < 5 <b>y</b>" becomes "x &lt; 5 <b>y</b>". A '<' at the very end is
        // always escaped.
        if (gravarBanco) {
            String novoTexto = "";
            char[] array = texto.toCharArray();
            int posicaoAbriu = -1;
            for (int i = 0; i < array.length; i++) {
                String c = String.valueOf(texto.toCharArray()[i]);
                if (c.equals("<")) {
                    posicaoAbriu = i;
                    int j = posicaoAbriu + 1;
                    if (j < array.length) {
                        if (array[j] == ('/')
                                || array[j] == ('u')
                                || array[j] == ('b')
                                || array[j] == ('i')
                                || array[j] == ('s')) {
                            novoTexto += c;
                        } else {
                            //realiza a conversão
                            novoTexto += "&lt;";
                            posicaoAbriu = -1;
                        }
                    } else {
                        novoTexto += "&lt;";
                        posicaoAbriu = -1;
                    }
                } else if (c.equals(">") && posicaoAbriu < 0) {
                    novoTexto += "&gt;";
                } else if (c.equals(">") && posicaoAbriu >= 0) {
                    posicaoAbriu = -1;
                    novoTexto += c;
                } else {
                    novoTexto += c;
                }
            }
            return novoTexto;
        } else {
            // For display, the escapes made when saving are reversed.
            return texto.replaceAll("&gt;", ">").replaceAll("&lt;", "<");
        }
    }

    /**
     * Atualiza a histórico exibido.
     *
     */
    private void atualizar(String texto) {
        try {
            super.remove(0, getLength());//limpa o documento
            // Rebuilds the whole document from texto or, when that is null or blank, from the
            // descriptions of the stacked codes.
            StringBuilder buf = new StringBuilder((texto != null && texto.trim().length() != 0 ? converteMaiorMenor(texto, false) : converteMaiorMenor(getDescricoes(), false)));
            if (buf.indexOf("<html>") > -1) {
                ArrayList<AtributosFonteHistorico> aplicar = new ArrayList<AtributosFonteHistorico>();
                int posHtml = -1;
                // Every "<html>" and "</html>" is removed before parsing, one pair per pass.
                while ((posHtml = buf.indexOf("<html>")) > -1) {
                    buf.delete(posHtml, posHtml + 6);
                    if ((posHtml = buf.indexOf("</html>")) > -1) {
                        buf.delete(posHtml, posHtml + 7);
                    }
                }
                boolean abriu = false;
                String tag = "";
                int posicaoAbriu = -1,
                        posicaoFechou = -1,
                        posicaoAtual = 0;

                // The scan counts only characters outside tags in posicaoAtual, so offsets match
                // the text after the tags are stripped. For example, in "<b>ab</b>c" bold opens at
                // 0 and "</b>" is reached at 2, giving the range 0 to 2. Tag text longer than 4
                // characters abandons the tag. A closing tag of 2 characters ("/b") or 4
                // characters ("/sub") sets the end of the matching style that is still open.
                for (int i = 0; i < buf.length(); i++) {
                    char c = buf.charAt(i);
                    // '<' starts a tag only when followed by the same five letters that
                    // converteMaiorMenor leaves unescaped.
                    if (String.valueOf(c).equals("<") && !abriu && i + 1 < buf.length()
                            && (buf.charAt(i + 1) == ('/')
                            || buf.charAt(i + 1) == ('u')
                            || buf.charAt(i + 1) == ('b')
                            || buf.charAt(i + 1) == ('i')
                            || buf.charAt(i + 1) == ('s'))) {
                        posicaoAbriu = posicaoAtual;
                        abriu = true;
                    } else if (String.valueOf(c).equals(">") && abriu) {
                        if (Constantes.estilos.containsKey(tag) && Constantes.estilos.get(tag) != null) {
                            AtributosFonteHistorico at = new AtributosFonteHistorico();
                            at.posicaoInicial = posicaoAbriu;
                            at.estilo = Constantes.estilos.get(tag);
                            aplicar.add(at);
                        }
                        posicaoAbriu = -1;
                        abriu = false;
                        tag = "";
                    } else if (abriu) {
                        tag += String.valueOf(c);
                        if (tag.length() > 4) {
                            tag = "";
                            posicaoAbriu = -1;
                            abriu = false;
                        } else if (tag.length() == 2 && tag.indexOf("/") > -1) {

                            if (Constantes.estilos.containsKey(tag.substring(1))) {
                                int pos = achaPosicaoTagAberta(aplicar, Constantes.estilos.get(tag.substring(1)));
                                if (pos > -1) {
                                    aplicar.get(pos).posicaoFinal = posicaoAbriu;
                                }
                            }
                        } else if (tag.length() == 4 && tag.indexOf("/") > -1) {
                            if (Constantes.estilos.containsKey(tag.substring(1))) {
                                int pos = achaPosicaoTagAberta(aplicar, Constantes.estilos.get(tag.substring(1)));
                                if (pos > -1) {
                                    aplicar.get(pos).posicaoFinal = posicaoAbriu;
                                }
                            }
                        }
                    } else {
                        posicaoAtual++;
                    }
                }
                // Tags are stripped and the text is cut to the component width before the
                // collected style ranges are applied.
                super.insertString(0, subString(buf.toString().replaceAll("\\<.[html]*[b]*[i]*[u]*[sub]*[sup]*\\>", "")).toString(), null);//aplica o texto digitado
                //formata o texto.
                for (AtributosFonteHistorico at : aplicar) {
                    MutableAttributeSet mat = new SimpleAttributeSet();
                    mat.addAttribute(at.estilo, Boolean.TRUE);
                    // The length is the end minus the start, so a range of 0 to 2 styles two
                    // characters.
                    setCharacterAttributes(at.posicaoInicial, at.posicaoFinal - at.posicaoInicial, mat, false);
                }
            } else {
                super.insertString(0, subString(buf.toString()).replaceAll("&gt;", ">").replaceAll("&lt;", "<"), null);//aplica o texto digitado
            }
            // Code entry stays open only while fewer than qtdeMax codes are stacked and no
            // explicit text was given. With qtdeMax 1, the first accepted code closes entry. Once
            // closed, the stack is cleared because the shown text no longer maps to codes.
            entradaCodigo = (qtdeMax <= pilha.size() || texto != null) ? false : true;
            if (entradaCodigo) {
                super.insertString(getLength(), "[ ]", null);
            } else {
                pilha.clear();
            }
            text.setCaretPosition(getPosicaoCorreta());//ajusta cursor
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DocumentoHistorico: 714");
        }
    }

    /**
     * Rertona a posição na lista em que se encontra a tag aberta
     *
     * @param lista
     * @param estilo estilo da tag que ainda não foi fechada
     * @return int
     */
    private int achaPosicaoTagAberta(ArrayList<AtributosFonteHistorico> lista, Object estilo) {
        // Searches from the end so that nested tags of the same style close the innermost one
        // first. A style counts as open while posicaoFinal is -1.
        int retorno = -1;
        for (int i = lista.size() - 1; i >= 0; i--) {
            AtributosFonteHistorico a = lista.get(i);
            if (a.estilo.equals(estilo) && a.posicaoFinal == -1) {
                return i;
            }
        }
        return retorno;
    }

    /**
     * Verifica se o focus está em um dos JComponnets setados por
     * setComponentesFoco(...)
     *
     * @param foco
     * @return
     */
    private boolean verificarFoco(Component foco) {
        for (Component c : componentesFoco) {
            if (c == foco) {
                return true;
            }
        }
        return false;
    }

    /**
     * Retorna posição em que o caret pode se localizar
     *
     * @return posição do caret
     */
    private int getPosicaoCorreta() {
        int pos = 0;
        try {
            char[] ch = getText(0, getLength()).toCharArray();
            // Walks back from the end past every character that is neither a digit nor '['. "[12]"
            // gives 3, just before "]", and "[ ]" gives 1, just after "[".
            for (pos = ch.length; pos > 0 && ch[pos - 1] != '[' && !Character.isDigit(ch[pos - 1]); pos--);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DocumentoHistorico: 745");
        }
        return pos;
    }

    /**
     * Retorna o código do histórico digitado
     *
     * @return código digitado
     */
    private String getCodigo() {
        String codigo = "";
        if (entradaCodigo) {
            try {
                StringBuilder bui = new StringBuilder(getText(0, getLength()));
                // The last brackets are used so that brackets inside earlier descriptions don't
                // interfere. "[ ]" yields a space, which callers trim to empty.
                int abre = bui.lastIndexOf("[");
                int fecha = bui.lastIndexOf("]");
                if (abre > -1 && abre < fecha) {
                    codigo = bui.substring(abre + 1, fecha);
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DocumentoHistorico: 765");
            }
        }
        return codigo;
    }

    /**
     * Retorna o comprimento da string de acordo com a fonte.
     *
     * @param str
     * @return
     */
    private int comprimento(String str) {

        if (text != null) {

            return text.getFontMetrics(text.getFont()).stringWidth(str);
        } else {
            return 0;
        }
    }

    /**
     * Retorna uma sub-string do parâmetro ate que o limite de comprimento seja
     * atigindo
     *
     * @param str
     * @param comprimento
     * @return
     * @throws javax.swing.text.BadLocationException
     */
    public String stringComprimento(String str, int comprimento) throws BadLocationException {
        int pos = 0;
        // Returns the first prefix whose width in the component font reaches comprimento, or the
        // whole string. A limit of 0 or less returns an empty string.
        while (pos < str.length() && comprimento(str.substring(0, pos)) < comprimento) {
            ++pos;
        }
        return str.substring(0, pos);
    }

    /**
     * Ajusta o tamanho da string de acordo com o componente.
     *
     * @param str
     * @return
     * @throws javax.swing.text.BadLocationException
     */
    public String subString(String str) throws BadLocationException {
        int pos = 0;
        // The room left is the component width minus the pixel width of the current text minus a
        // 10 pixel margin. With a width of 300 and current text of 120, that leaves 170. From
        // atualizar, the document was just emptied, so only the margin is taken off.
        int comprimento = this.text.getWidth() - comprimento(getText(0, getLength())) - 10;

        while (pos < str.length() && comprimento(str.substring(0, pos)) < comprimento) {
            ++pos;
        }
        return str.substring(0, pos);
    }

    private boolean contemCodigo(String codigo) {
        return historicosPorCodigo != null && historicosPorCodigo.containsKey(codigo);
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    /**
     * Converte a fonte digitada em uma String html.
     *
     * @return String
     * @throws java.io.IOException
     * @throws javax.swing.text.BadLocationException
     */
    public String getAtributos2Texto() throws IOException, BadLocationException {

        String textoTemp = getText(0, getLength());

        AttributeSet a;
        ElementIterator it = new ElementIterator(getDefaultRootElement());
        it.current();
        Element next = null;
        StringBuilder bui = new StringBuilder();
        int estilos = 0;
        boolean adicionousHtml = false;
        boolean negritoAberto = false,
                italicoAberto = false,
                sublinhadoAberto = false,
                subAberto = false,
                supAberto = false;
        if (!nenhumHistoricoDigitado(textoTemp)) {
            //iterar sobre os elementos e transformar em texto html.
            while ((next = it.next()) != null) {
                String tmp;
                int posEdicao = getText(0, getLength()).lastIndexOf("[");//pos início da edição
                // In code mode the last element is cut at the last "[" so the input slot is not
                // exported. The expression reduces to posEdicao: for "Pago [ ]" the result is 5.
                int posFinal = (entradaCodigo && posEdicao >= 0 && next.getEndOffset() >= getLength()
                        ? next.getEndOffset() - (next.getEndOffset() - posEdicao) : next.getEndOffset());//somente se for edição
                tmp = getText(next.getStartOffset(), posFinal - next.getStartOffset());

                // The leaf holding only the trailing newline is skipped, and newlines are removed
                // from the other leaves.
                if (next.isLeaf() && !tmp.equals("\n")) {
                    a = next.getAttributes();
                    //transforma em tag html.
                    if (StyleConstants.isBold(a) && !negritoAberto) {
                        bui.append("<b>");
                        negritoAberto = true;
                        adicionousHtml = true;
                    } else if (!StyleConstants.isBold(a) && negritoAberto) {
                        bui.append("</b>");
                        negritoAberto = false;
                    }
                    if (StyleConstants.isItalic(a) && !italicoAberto) {
                        bui.append("<i>");
                        estilos += ITALICO;
                        italicoAberto = true;
                        adicionousHtml = true;
                    } else if (!StyleConstants.isItalic(a) && italicoAberto) {
                        bui.append("</i>");
                        italicoAberto = false;
                    }
                    if (StyleConstants.isUnderline(a) && !sublinhadoAberto) {
                        bui.append("<u>");
                        estilos += SUBLINHADO;
                        adicionousHtml = true;
                        sublinhadoAberto = true;
                    } else if (!StyleConstants.isUnderline(a) && sublinhadoAberto) {
                        sublinhadoAberto = false;
                        bui.append("</u>");
                    }
                    if (StyleConstants.isSubscript(a) && !subAberto) {
                        bui.append("<sub>");
                        adicionousHtml = true;
                        subAberto = true;
                    } else if (!StyleConstants.isSubscript(a) && subAberto) {
                        subAberto = false;
                        bui.append("</sub>");
                    }
                    if (StyleConstants.isSuperscript(a) && !supAberto) {
                        bui.append("<sup>");
                        adicionousHtml = true;
                        supAberto = true;
                    } else if (!StyleConstants.isSuperscript(a) && supAberto) {
                        supAberto = false;
                        bui.append("</sup>");
                    }
                    bui.append(tmp.replace("\n", ""));
                }
            }
            // Tags are closed in the reverse of the order they are opened within a run.
            if (adicionousHtml) {//fecha tags em aberto...
                if (supAberto) {
                    bui.append("</sup>");
                    supAberto = false;
                }
                if (subAberto) {
                    bui.append("</sub>");
                    subAberto = false;
                }
                if (sublinhadoAberto) {
                    bui.append("</u>");
                    sublinhadoAberto = false;
                }
                if (italicoAberto) {
                    bui.append("</i>");
                    italicoAberto = false;
                }
                if (negritoAberto) {
                    bui.append("</b>");
                    negritoAberto = false;
                }
            }
        }
        if (adicionousHtml) {
            return "<html>" + converteMaiorMenor(bui.toString(), true) + "</html>";
        } else {
            return converteMaiorMenor(bui.toString(), true);
        }
    }

    /**
     * Verifica se nenhum histórico foi digitado
     *
     * @param texto
     * @return boolean
     */
    private boolean nenhumHistoricoDigitado(String texto) {
        String tmp = texto.trim();
        // An empty slot "[ ]" alone counts as nothing typed. The leading "[" is dropped, then
        // everything from just before "]" is dropped, leaving an empty string.
        if (tmp.indexOf("[") == 0) {//retira o items não preenchidos marcados com " [ ] "
            tmp = tmp.substring(tmp.indexOf("[") + 1);
        }
        if (tmp.indexOf("]") >= 0) {
            tmp = tmp.substring(0, tmp.indexOf("]") - 1);
        }
        return tmp.trim().length() == 0;
    }
}
