package evtevex.util;

import evtevex.util.logger.ErrorLogger;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Documento de uso no TextField que implementa máscaras passadas como
 * parâmetro
 * Ex.: ,./:-<>
 * "," e "." -> Usados no número, por exemplo: 99.999,99
 * "/"       -> Usados na data, por exemplo: 01/08/2005
 * ":"       -> Usados no horário, por exemplo: 23:59:50
 * "-"       -> Usados no número, por exemplo: -1
 * "<"       -> Usados em valores absolutos, ou inferiores, por exemplo: < 1 ou < 0,05
 * ">"       -> Usados em valores absolutos, ou superiores, por exemplo: > 1 ou > 25,00
 *
 *  TIPO = 2 - Fator de Correção pode conter os números 0-9 ponto e/ou vírgula, sem máscara
 *  TIPO = 10 - Número Nota pode conter os números 0-9  ponto e/ou vírgula, sem máscara
 * 
 * Utilize text.getText para pegar o valor do DocumentoMascara, pois text
 * retorna o valor real do TextField
 */
public class DocumentoMascara extends PlainDocument implements FocusListener,
                                                               CaretListener {

    // Regex para verificar número, data ou horário
    private static final String PADRAO_NUMERO =                  "(<|>)? *\\-?\\d+(\\.\\d+)*(\\,\\d+)?";
    private static final String PADRAO_NUMERO_SEM_SINAL =        "([0-9,.]+)";
    /**
     * Used for tipo 2 and 10; the trailing ? lets it also match the empty string.
     */
    private static final String PADRAO_NUMERO_COM_SINAL =        "([0-9,.\\-\\%]+)?";
    /**
     * setValor accepts only values matching this: a number with optional '<'/'>' and '-', a dd/mm
     * date with optional 2 or 4 digit year, or an mm, hh:mm or mm:ss style time.
     */
    private static final String PADRAO_NUMERO_DATA_HORARIO =     "(<|>)? *\\-?\\d+(\\.\\d+)*(\\,\\d+)?|(0[1-9]|[12]\\d|3[01])/(0[1-9]|1[012])(/(\\d{2}|\\d{4}))?|(([01]\\d|2[0-3]):)?[0-5]\\d(:[0-5]\\d)?";
    /**
     * A lone '-' followed only by blank slots and separators; getValor then returns "-".
     */
    private static final String PADRAO_TRACO =                   "\\- *(\\. +)*(\\, +)?";
    /**
     * Blanks, separators and '<'/'>' alone count as empty; a '-' makes the text non-empty.
     */
    private static final String PADRAO_VAZIO =                   "[ .,<>:/]*";
    /**
     * Optional '<'/'>', one optional space, optional '-' and zeros only; also matches "".
     */
    private static final String PADRAO_ZERO =                    "(<|>)? ?\\-?0*";
    /**
     * Inside the class, \*-< is a range from '*' to '<', so '+', '/', ':' and ';' pass too.
     * Inserts failing it are dropped whole, without notifying listeners.
     */
    private static final String PADRAO_ENTRADA =                 "[\\*-<>.,0-9%]+";

    // Caracteres de máscara e sinais
    private final String charMasc =  ",./:";
    /**
     * Signs sit in a prefix before the first slot and are never turned into blanks by remove.
     */
    private final String charSinal = "<>-";

    /**
     * Stays "" unless the mask matches PadroesRegex.MASCARA_NUMERO_DATA_HORARIO. Letters kdmahs
     * and '#' become spaces, which are the editable slots; ,./: stay fixed.
     */
    private String masc = "";

    private JTextComponent text;

    private boolean processarPerdaFoco = true;
    private int tipoDocumento = 0;

    /**
     * Classe responsável por aplicar uma Máscara em um JTextField,
     * passada pela string <code>masc</code>
     *
     * @param text JTextField que será aplicado a Máscara
     * @param masc String da Máscara a ser mascarada no JTextField
     */
    public DocumentoMascara(JTextComponent text, String masc) {
        // Any failure, a null masc included, is logged and leaves the document partly set up. With
        // a null text no focus or caret handling is wired.
        try {
            if (masc.matches(PadroesRegex.MASCARA_NUMERO_DATA_HORARIO))
                this.masc = masc.replaceAll("[kdmahsKDMAHS#]", " ");

            if (text != null) {
                this.text = text;
                text.addFocusListener(this);
                text.addCaretListener(this);
            }
            carregarMascara();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DocumentoMascara: 52");
        }
    }

    /**
     *
     * @param text JTextField que será aplicado a Máscara
     * @param masc String da Máscara a ser mascarada no JTextField
     * @param tipo tipo do documento (2 ou 10 aceitam apenas números, vírgula, ponto, sinal e %)
     */
    public DocumentoMascara(JTextComponent text, String masc, int tipo) {
        try {
            this.tipoDocumento = tipo;
            if (masc.matches(PadroesRegex.MASCARA_NUMERO_DATA_HORARIO))
                this.masc = masc.replaceAll("[kdmahsKDMAHS#]", " ");

            if (text != null) {
                this.text = text;
                text.addFocusListener(this);
                text.addCaretListener(this);
            }
            carregarMascara();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DocumentoMascara: 52");
        }
    }

    public void addDocumentoListener(DocumentoListener ouvinte) {
        listenerList.add(DocumentoListener.class, ouvinte);
    }

    public void removeDocumentoListener(DocumentoListener ouvinte) {
        listenerList.remove(DocumentoListener.class, ouvinte);
    }

    /**
     * Formata o conteúdo <code>getValor()</code>
     */
    public void formatarValor() {
        try {
            String tmp = getValor();
            if (!Funcoes.textoVazio(tmp))
                super.remove(0, getLength());
            super.insertString(0, tmp, null);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DocumentoMascara: 83");
        }
    }

    /**
     * Inclui um valor qualquer condizente com a mascara. Valores como
     * <span class="codigo">'01/02/2003', '00:01:59', '25,78', '-1', '< 1'</span> entre outros.
     * @param str Um valor possível de ser utilizado pelo programador
     */
    public void setValor(String str) {
        if (str != null &&
            (str.matches(DocumentoMascara.PADRAO_NUMERO_DATA_HORARIO) ||
             str.equals("-") || str.equals("*"))) {
            try {
                // Only pure numeric masks are rebuilt; other accepted values are written as given.
                if (masc.matches(" +(\\. +)*(\\, +)?") && str.matches(DocumentoMascara.PADRAO_NUMERO)) {
                    StringBuilder bui = new StringBuilder();
                    str = removeEspacosZerosEsquerda(str);
                    str = StringUtil.removeCaractere(str, '.');
                    int vrgStr = str.indexOf(',');
                    int vrgMas = masc.indexOf(',');
                    int vS = vrgStr > -1 ? vrgStr-1 : str.length()-1;
                    int vM = vrgMas > -1 ? vrgMas-1 : masc.length()-1;
                    // Integer digits go right to left into mask slots, with '.' wherever the mask
                    // has one. Mask "   .   ,  " with "1234,5" gives "1.234,50"; "1234" gives
                    // "1.234,00". Digits beyond the leftmost slot are dropped: mask "   ,  " with
                    // "12345" gives "345,00".
                    while (vS > -1 && (vM > -1 || str.charAt(vS) == ' ' || caractereDeSinal(str.charAt(vS)))) {
                        boolean inserirVlr = (vM < 0) || (masc.charAt(vM) == ' ') || (str.charAt(vS) == ' ') ||
                                             caractereDeSinal(str.charAt(vS));
                        bui.insert(0, inserirVlr ? str.charAt(vS--) : '.');
                        if (vM > -1)
                            vM--;
                    }
                    if (vrgMas > -1) {
                        bui.append(',');
                        vM = vrgMas+1;
                        vS = vrgStr+1;
                        // Decimals are padded with '0' or cut to the mask's decimal slots.
                        while (vM++ < masc.length())
                            bui.append((vS != 0 && vS < str.length()) ? str.charAt(vS++) : '0');
                    }
                    str = bui.toString();
                }
                // Written through super, so masking is skipped and listeners are not told.
                super.remove(0, getLength());
                super.insertString(0, str, null);
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DocumentoMascara: 127");
            }
        }
    }

    /**
     * Retorna o tipo do documento
     * @return int tipo do documento
     */
    public int getTipoDocumento() {
        return tipoDocumento;
    }

    /**
     * Retorna o conteúdo do documento formatado
     * @return Conteúdo do documento
     */
    public String getValor() {
        StringBuilder bui = new StringBuilder();
        try {
            String valor = getText(0, getLength());
            if (valor.matches(PADRAO_TRACO))
                bui.append('-');
            else if (valor.equals("*"))
                bui.append('*');
            else if (!valor.matches(PADRAO_VAZIO)) {
                // The integer part is re-aligned to the right and blank decimal slots become '0':
                // mask " .   ,  " with text "1.23 ,5 " gives "123,50".
                int posVrg = valor.indexOf(',');

                if (posVrg > -1) {
                    bui.append(getValorFormatado(getValorPosicao(posVrg), valor.length() - posVrg));
                    char[] c = valor.substring(posVrg+1, valor.length()).toCharArray();
                    for (int i=0; i<c.length; i++)
                        bui.append((c[i]==' ') ? '0' : c[i]);
                } else if (valor.indexOf(':') > -1 || valor.indexOf('/') > -1) {
                    // Dates and times keep their layout; blanks become '0', so " 1/08" gives
                    // "01/08".
                    bui.append(valor.replace(' ', '0'));
                } else {
                    bui.append(getValorFormatado(getValorSemMascara(valor), 1));
                }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DocumentoMascara: 159");
        }
        return bui.toString();
    }

    /**
     * Aplicado quando o cursor do campo altera de posição
     * @param e objeto de acompanha a alteração do cursor
     */
    @Override
    public void caretUpdate(CaretEvent e) {
        // Keeps the caret out of the sign prefix. Moving it fires caretUpdate again, but the dot
        // then equals pos and nothing more happens.
        int pos = getPrimeiraPosicaoAposSinal();
        if (e.getDot() < pos && text != null && pos <= text.getText().length()) {
            text.setCaretPosition(pos);
        }
    }

    /**
     * Seleciona todo o conteúdo do documento quando o foco é ganhado
     * @param e
     */
    @Override
    public void focusGained(FocusEvent e) {
        if (text != null) {
            text.setSelectionStart(0);
            text.setSelectionEnd(getLength());
        }
    }

    /**
     * Formata novamente quando o foco é perdido
     * @param e
     */
    @Override
    public void focusLost(FocusEvent e) {
        // Empty or disabled: only the selection made by focusGained is cleared. The rewrite
        // bypasses masking and does not notify listeners.
        if (processarPerdaFoco && !vazio()) {
            try {
                String valor = getValor();
                super.remove(0, getLength());
                super.insertString(0, valor, null);
            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "DocumentoMascara: 199");
            }
        } else if (text != null) {
            text.setSelectionStart(0);
            text.setSelectionEnd(0);
        }
    }

    /**
     * Seta se processará perda de foco
     */
    public void setProcessarPerdaDeFoco(boolean processar) {
        processarPerdaFoco = processar;
    }

    /**
     * Método executado quando insere um caracter
     * @param offs Posição onde o texto é inserido
     * @param str O caracter a ser inserido
     * @param attr Atributos do texto inserido
     * @throws javax.swing.text.BadLocationException
     */
    @Override
    public void insertString(int offs, String str, AttributeSet attr)
    throws BadLocationException {

        if (tipoDocumento == 2 || tipoDocumento == 10) {
            // Tipo 2 and 10 take only digits, ',', '.', '-' and '%'. When Funcoes.isNumeric
            // accepts str and a separator follows the first character, '.' is removed and ','
            // becomes '.', e.g. "1.234,5" becomes "1234.5".
            if (!str.matches(PADRAO_NUMERO_COM_SINAL))  // o fator de alteração ou número nota deve ser apenas número
               return;
            else if (Funcoes.isNumeric(str) && (str.indexOf(".")>0 || str.indexOf(",")>0)) // remove pontos de milhar e troca a vírgula decimal por ponto
                str = str.replaceAll("\\.", "").replaceAll("\\,", ".");
        }

        // através de expressão regular verifica se mascarável
        if (str.matches(PADRAO_ENTRADA)) {
            char[] ch = str.toCharArray();
            int posVrg = -1;
            int posOff = offs;

            // The text grows only by sign inserts, so characters past the last slot are dropped.
            for (int i=0; i<ch.length && posOff<getLength(); i++) {
                int len = getLength();

                // verifica se possivel formatar número
                if ((ch[i] == '.' || ch[i] == ',') &&
                    (posVrg = getText(0, len).indexOf(",", offs+i)) > -1) {
                    // A '.' or ',' typed with a comma at or after this point reformats the integer
                    // part up to that comma. posOff adds the length change of the rewrite so the
                    // caret lands just past the comma.
                    String valor = getValorFormatado(getValorPosicao(posVrg), len-posVrg) +
                                   getText(posVrg+1, len-posVrg-1);
                    super.remove(0, len);
                    super.insertString(0, valor, attr);
                    posOff = getLength() - len + posVrg + 1;
                } else if (!caractereDeMascara(ch[i])) {
                    // verifica se valor ou sinal
                    if (caractereDeSinal(ch[i])) {
                        // Signs are taken only at position 0 of a pure numeric mask, or '-' at
                        // position 2 after "< " or "> ". '<' and '>' always get a trailing space,
                        // as PADRAO_NUMERO expects; other signs are ignored.
                        if ((masc.matches(" +(\\. +)*(\\, +)?") && posOff == 0) ||
                            (ch[i] == '-' && posOff == 2 &&
                             "<>".indexOf(getText(0, 1).charAt(0)) > -1)) {
                            super.insertString(posOff++, String.valueOf(ch[i]), attr);
                            if (ch[i] == '<' || ch[i] == '>')
                                super.insertString(posOff++, " ", attr);
                        }
                    } else if (ch[i] == '*') {
                        // '*' replaces the whole text, mask included.
                        super.remove(0, getLength());
                        super.insertString(0, "*", attr);
                        posOff = 1;
                    } else {
                        // A digit replaces one blank slot, so the length stays the same; mask
                        // characters in the way are skipped first.
                        char charTmp = getText(posOff, 1).charAt(0);
                        while (caractereDeMascara(charTmp) && posOff < len)
                            if (++posOff < len)
                                charTmp = getText(posOff, 1).charAt(0);

                        if (posOff < len) {
                            super.remove(posOff, 1);
                            super.insertString(posOff, String.valueOf(ch[i]), attr);
                        }

                        // verifica se precisa incrementar cursor após os caracteres da máscara
                        if (posOff < len-1) {
                            // Moves past the following mask characters so the next digit lands in
                            // a slot: after typing the second day digit in "12/  /" the caret goes
                            // to 3.
                            posOff++;
                            charTmp = getText(posOff, 1).charAt(0);
                            while (caractereDeMascara(charTmp) && posOff < len)
                                if (++posOff < len)
                                    charTmp = getText(posOff, 1).charAt(0);
                        } else
                            posOff++;
                    }
                }
            }
            // Set explicitly because super's edits have moved the caret.
            if (text != null)
                text.setCaretPosition(posOff);
            fireModificouValor();
        }
    }

    /**
     * Método executado quando remove
     * @param offs
     * @param len
     * @throws javax.swing.text.BadLocationException
     */
    @Override
    public void remove(int offs, int len) throws BadLocationException {
        // Built from the text before removal: digits become blanks, separators stay, spaces and
        // signs are dropped. Removing "3/" puts back " /", and removing a blank shortens the text.
        String masc = getMascara(getText(offs, len));

        // Deleting right after a leading '<' or '>' removes the sign too.
        if (offs == 1 && "<>".indexOf(getText(0, 1).charAt(0)) > -1) {
            offs = 0;
            len++;
        }

        super.remove(offs, len);
        super.insertString(offs, masc, null);

        // Only mask left: reload it behind any sign prefix and put the caret after the signs.
        if (vazio()) {
            carregarMascara();
            offs = getPrimeiraPosicaoAposSinal();
        }

        if (text != null) {
            text.setCaretPosition(offs);
        }
        fireModificouValor();
    }

    /**
     * Verifica se documento possui algum valor além da máscara
     * @return True se vazio do contrário False
     */
    public boolean vazio() {
        boolean vazio = false;
        try {
            vazio = getText(0, getLength()).matches(PADRAO_VAZIO);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DocumentoMascara: 324");
        }
        return vazio;
    }

    /**
     * Carregam o texto com a máscara
     */
    public void limpar() {
        try {
            // Unlike carregarMascara this also drops signs; listeners are not told.
            super.remove(0, getLength());
            super.insertString(0, masc, null);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DocumentoMascara: 339");
        }
    }

    /**
     * Carregam o texto com a máscara
     */
    private void carregarMascara() {
        try {
            // Keeps the sign prefix and replaces everything after it with the bare mask.
            int pos = getPrimeiraPosicaoAposSinal();
            super.remove(pos, getLength()-pos);
            super.insertString(pos, masc, null);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DocumentoMascara: 353");
        }
    }

    /**
     * Retorna a primeira posição do texto após sinais
     * @return Posição após sinais
     */
    private int getPrimeiraPosicaoAposSinal() {
        try {
            return getPrimeiraPosicaoAposSinal(getText(0, getLength()));
        } catch (Exception e) {
            // A read failure counts as no prefix.
            return 0;
        }
    }

    /**
     * Retorna a primeira posição de uma string após sinais
     * @param str Texto que contem uma máscara
     * @return Posição após sinais
     */
    private int getPrimeiraPosicaoAposSinal(String str) {
        // Counts leading signs plus the character right after '<' or '>': "< -1,5" gives 3.
        int pos = 0;
        char[] tmp = str.toCharArray();
        while (pos < tmp.length &&
               (caractereDeSinal(tmp[pos]) ||
                (pos > 0 &&
                 "<>".indexOf(tmp[pos-1]) > -1)))
            pos++;
        return pos;
    }

    /**
     * Verifica se é um caracter correspondente a uma máscara
     * @param c caracater que será verificado se é correspondente a máscara
     * @return True se caracter corresponde a máscara do contrário False
     */
    private boolean caractereDeMascara(char c) {
        return charMasc.indexOf(c) > -1;
    }

    /**
     * Verifica se é um caracter de sinal (< > -)
     * @param c  caracter a ser verificado se é um caracteres de sinal
     * @return True se verdadeiro do contrário False
     */
    private boolean caractereDeSinal(char c) {
        return charSinal.indexOf(c) > -1;
    }

    /**
     * Retorna valor com a máscara convertida
     * @param valor  o valor a ser convertido com a máscara
     * @param pos  ? onde começar a verificar a máscara
     * @return  valor convertido com a máscara
     * @throws javax.swing.text.BadLocationException
     */
    private String getValorFormatado(String valor, int pos) throws BadLocationException {
        StringBuilder bui = new StringBuilder();
        char[] vlr = valor.toCharArray();
        // Only the first masc.length()-pos+1 mask characters are used. If text and mask have equal
        // length and pos is the length minus the comma index, this ends at the comma; pos 1 uses
        // the whole mask.
        char[] msc = masc.substring(0, masc.length()-pos+1).toCharArray();
        int posVlr = vlr.length-1;
        int posMsc = msc.length-1;

        // Digits are laid into slots right to left, copying separators between them: mask "   .
        // " with "1234" gives "1.234". Unused slots are not kept.
        while (posMsc >= 0 && posVlr >= 0) {
            while (posMsc >= 0 &&
                   msc[posMsc] != ' ' &&
                   !caractereDeSinal(vlr[posVlr]) &&
                   vlr[posVlr] != ' ') {
                bui.insert(0, msc[posMsc--]);
            }

            if (posMsc >= 0 && posVlr >= 0) {
                bui.insert(0, vlr[posVlr--]);
                // The mask index is not advanced before a sign or space, so a leading '-' is still
                // copied when digits use every slot: "-1234" gives "-1.234".
                if (posVlr >= 0 &&
                    !caractereDeSinal(vlr[posVlr]) &&
                    vlr[posVlr] != ' ')
                    posMsc--;
            }
        }
        return bui.toString();
    }

    /**
     * Retorna parte de um valor só da parte antes da vírgula e depois da vírgula até determinada posição
     * @param pos Posição que conterá a vírgula que delimita a parte do valor
     * @return valor parcial
     * @throws javax.swing.text.BadLocationException
     */
    private String getValorPosicao(int pos) throws BadLocationException {
        // Text up to and including pos, without mask; pos at or past the end gives "".
        if (pos < getLength())
            return getValorSemMascara(getText(0, pos + 1));
        return "";
    }

    /**
     * Retorna um valor sem a máscara
     * @param str O valor com a máscara
     * @return Número sem máscara
     */
    private String getValorSemMascara(String str) {
        StringBuilder bui = new StringBuilder();
        int i = getPrimeiraPosicaoAposSinal(str);
        bui.append(str.substring(0, i));
        char[] c = str.toCharArray();
        // Skips leading separators and zeros, then copies digits up to the first blank, so a
        // leading blank yields no digits. "01.234," gives "1234".
        while (i<c.length && (caractereDeMascara(c[i]) || c[i] == '0'))
            i++;
        while (i < c.length && c[i] != ' ') {
            if (!caractereDeMascara(c[i]))
                bui.append(c[i]);
            i++;
        }

        // Only signs and zeros left: keep the signs and use a single '0'.
        if (bui.toString().matches(PADRAO_ZERO)) {
            bui.delete(getPrimeiraPosicaoAposSinal(bui.toString()), bui.length());
            bui.append('0');
        }

        return bui.toString();
    }

    /**
     * Modifica a máscara de um dado valor
     * @param str Um valor que já possui máscara em parte dele
     * @return valor com máscara
     */
    private String getMascara(String str) {
        StringBuilder bui = new StringBuilder();
        for (char c : str.toCharArray()) {
            if (!caractereDeSinal(c) && c != ' ')
                bui.append(caractereDeMascara(c) ? c : ' ');
        }
        return bui.toString();
    }

    /**
     * Remove os espaços e zeros à esquerda do valor, mantendo os sinais
     */
    public String removeEspacosZerosEsquerda(String str) {
        StringBuilder bui = new StringBuilder();
        int pos;
        // Keeps the sign prefix and drops blanks and zeros after it, but keeps one zero before a
        // comma or when nothing else is left: "00,5" gives "0,5", "000" gives "0", "<5" gives "<
        // 5".
        for (pos=0; pos<str.length() && caractereDeSinal(str.charAt(pos)); pos++)
            ;
        bui.append(str.substring(0, pos));
        while (pos < str.length() && (str.charAt(pos) == ' ' || str.charAt(pos) == '0'))
            pos++;
        if (pos > 0 && (pos == str.length() || str.charAt(pos) == ','))
            pos--;

        bui.append(str.substring(pos, str.length()));
        if (bui.length() > 0 && "<>".indexOf(bui.charAt(0)) > -1)
            bui.insert(1, ' ');
        return bui.toString();
    }

    /**
     * Chama o método que implementará a ação caso o valor seja alterado
     */
    private void fireModificouValor() {
        // Not called by setValor, formatarValor, limpar or focusLost.
        for (DocumentoListener ouvinte : listenerList.getListeners(DocumentoListener.class))
            ouvinte.modificouValor();
    }
}
