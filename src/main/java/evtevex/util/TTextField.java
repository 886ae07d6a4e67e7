/*
 * Provides the system's standard text field, whose behaviour depends on a numeric type code. The
 * constructor installs a TDocument that filters and limits every insertion according to that type.
 * The field reads the text back as dates, as SQL text, or as content checked against the type.
 * When focus leaves the field, monetary, CPF and CNPJ text is reformatted and the type's check
 * runs, warning the user if validarConteudo is set. Decimal places and the negative sign are
 * stored on the field and copied into each new document by criaDocument, so a document keeps the
 * values that were set when it was created.
 */
package evtevex.util;

import evtevex.comum.ConstantesGerais;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFormattedTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Campo texto padrão do sistema. O tipo define o que o campo aceita:
 *  1 - inteiro                    2 - decimal (gravado com ponto: 1234.56)
 *  3 - texto                      4 - data dd/mm/aaaa
 *  5 - documento (RG, IE)         6 - hora hh:mm
 *  7 - CNPJ                       8 - CPF
 *  9 - CEP                       10 - monetário (1.234,56)
 * 12 - mês/ano mm/aa             13 - tempo (hh:mm, horas acima de 23)
 * 14 - data e hora               15 - e-mail
 * 16 - telefone                  17 - lista de e-mails (separados por ; ou ,)
 * 18 - código (letras e números) 19 - código de procedimento (AMB/CBHPM)
 * qtdeCaracteres 0 não limita (nos tipos 2 e 10 conta apenas os dígitos).
 */
public class TTextField extends JFormattedTextField implements FocusListener {

    public static final int INTEIRO = 1;
    public static final int DECIMAL = 2;
    public static final int TEXTO = 3;
    public static final int DATA = 4;
    public static final int DOCUMENTO = 5;
    public static final int HORA = 6;
    public static final int CNPJ = 7;
    public static final int CPF = 8;
    public static final int CEP = 9;
    public static final int MONETARIO = 10;
    public static final int MES_ANO = 12;
    public static final int TEMPO = 13;
    public static final int DATA_HORA = 14;
    public static final int EMAIL = 15;
    public static final int TELEFONE = 16;
    public static final int LISTA_EMAIL = 17;
    public static final int CODIGO = 18;
    public static final int CODIGO_PROCEDIMENTO = 19;

    /**
     * Used only by aplicaMascara on focus loss, to lay out bare digits already typed.
     */
    private static final String MASCARA_CPF = "###.###.###-##";
    private static final String MASCARA_CNPJ = "##.###.###/####-##";

    /**
     * A value of -1 means no explicit count, so getCasasDecimais picks 2 for the decimal and
     * monetary types and 0 for every other type.
     */
    private int casasDecimais = -1;
    private boolean permiteNegativo = false;
    private boolean upperCase = false;
    private boolean validarConteudo = true;
    /**
     * Stays null unless setMaskDecimal is called; while null, getMaskDecimal builds the pattern
     * from the type and the number of decimal places.
     */
    private String maskDecimal = null;

    public TTextField() {
        this(0, TEXTO);
    }

    public TTextField(int qtdeCaracteres) {
        this(qtdeCaracteres, TEXTO);
    }

    public TTextField(int qtdeCaracteres, int tipo) {
        this(qtdeCaracteres, tipo, -1, false);
    }

    /**
     * Texto que aceita apenas o que casa com a expressão regular
     */
    public TTextField(int qtdeCaracteres, String regex) {
        this(qtdeCaracteres, TEXTO);
        // The regex is matched against each inserted string as a whole, so pasted text must match
        // it completely, not only character by character.
        getTDocument().setRegex(regex);
    }

    public TTextField(int qtdeCaracteres, int tipo, int casasDecimais) {
        this(qtdeCaracteres, tipo, casasDecimais, false);
    }

    public TTextField(int qtdeCaracteres, int tipo, int casasDecimais, boolean permiteNegativo) {
        super();
        this.casasDecimais = casasDecimais;
        this.permiteNegativo = permiteNegativo;
        // sem formatação o texto digitado é mantido na perda de foco
        setFocusLostBehavior(JFormattedTextField.PERSIST);
        // This must run after the assignments above, because criaDocument copies casasDecimais and
        // permiteNegativo into the new document.
        setDocument(criaDocument(qtdeCaracteres, tipo));
        if (tipo == INTEIRO || tipo == DECIMAL || tipo == MONETARIO) {
            setHorizontalAlignment(RIGHT);
        }
        // The field listens to its own focus events in order to colour its background, reformat
        // its text and check its content.
        addFocusListener(this);
    }

    /**
     * Cria um documento com as configurações deste campo
     */
    public TDocument criaDocument(int qtdeCaracteres, int tipo) {
        TDocument doc = new TDocument(qtdeCaracteres, tipo);
        // Replaces the default that the TDocument constructor chose; for example, a MONETARIO
        // field built with casasDecimais 3 gets 3, and one built with -1 gets 2.
        doc.setCasasDecimais(getCasasDecimais(tipo));
        doc.setPermiteNegativo(permiteNegativo);
        doc.setUpperCase(upperCase);
        return doc;
    }

    /**
     * Troca o documento do campo; o texto é apagado
     */
    public void setDocument(int qtdeCaracteres, int tipo) {
        setDocument(criaDocument(qtdeCaracteres, tipo));
    }

    /**
     * Troca só o tipo do documento, mantendo o tamanho
     */
    public void setDocument(int tipo) {
        TDocument doc = getTDocument();
        // If a document that is not a TDocument is installed, the size falls back to 0, which
        // means no limit.
        setDocument(doc != null ? doc.getQtdeCaracteres() : 0, tipo);
    }

    private int getCasasDecimais(int tipo) {
        if (casasDecimais > -1) {
            return casasDecimais;
        }
        return (tipo == DECIMAL || tipo == MONETARIO) ? 2 : 0;
    }

    private TDocument getTDocument() {
        // Returns null when some other Document is installed; getTipoDocumento reports that case
        // as type 0, so no type-specific rule applies.
        return (getDocument() instanceof TDocument) ? (TDocument) getDocument() : null;
    }

    public int getTipoDocumento() {
        TDocument doc = getTDocument();
        return doc == null ? 0 : doc.getTipoDocumento();
    }

    public void setUpperCase(boolean upperCase) {
        this.upperCase = upperCase;
        if (getTDocument() != null) {
            // The current document is updated as well, so later typing is converted without
            // rebuilding the document; text already entered keeps its case.
            getTDocument().setUpperCase(upperCase);
        }
    }

    /**
     * Modelo do DecimalFormat usado para exibir valores no campo. Ex.: "#,##0.00"
     */
    public String getMaskDecimal() {
        if (maskDecimal != null) {
            return maskDecimal;
        }
        int tipo = getTipoDocumento();
        int casas = getCasasDecimais(tipo);
        if (tipo == INTEIRO) {
            // Integers get no grouping and no decimals, so 1234 is shown as 1234.
            return "0";
        }
        // With zero places the decimal part is dropped and the pattern becomes "#,##0".
        return casas > 0 ? "#,##0." + Funcoes.preencheZero(0, casas) : "#,##0";
    }

    public void setMaskDecimal(String maskDecimal) {
        this.maskDecimal = maskDecimal;
    }

    public boolean isValidarConteudo() {
        return validarConteudo;
    }

    public void setValidarConteudo(boolean validarConteudo) {
        this.validarConteudo = validarConteudo;
    }

    public void clear() {
        if (getFormatterFactory() != null) {
            // The stored value is reset only when a formatter factory is installed; the text is
            // emptied in every case.
            setValue(null);
        }
        setText("");
    }

    /**
     * Texto preparado para ficar entre apóstrofos num comando SQL
     */
    public String getTextDB() {
        return StringUtil.textoDB(getText());
    }

    /**
     * Texto como literal SQL, já com apóstrofos
     */
    public String getTextDBEscape() {
        return StringUtil.textoDBEscape(getText());
    }

    /**
     * Data do campo conforme o tipo (data, data e hora, mês/ano ou hora); null quando vazio ou inválido
     */
    public Date getData() {
        // The format is chosen by type, so TEMPO and all types that are not dates return null
        // here.
        String formato = getFormatoData();
        String texto = getText();
        if (formato == null || Funcoes.textoVazio(texto)) {
            return null;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(formato);
            // Strict parsing rejects impossible values such as day 31 in February, instead of
            // rolling them over into the next month.
            sdf.setLenient(false);
            // parse(String) accepts a text that begins with a complete match and ignores any
            // characters after it.
            return sdf.parse(texto.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private String getFormatoData() {
        switch (getTipoDocumento()) {
            case DATA:
                return "dd/MM/yyyy";
            case DATA_HORA:
                return "dd/MM/yyyy HH:mm";
            case MES_ANO:
                return "MM/yy";
            case HORA:
                return "HH:mm";
            default:
                return null;
        }
    }

    /**
     * Verifica o conteúdo conforme o tipo. Com validarConteudo, avisa o usuário quando inválido.
     * Campo vazio é válido.
     */
    public boolean isConteudoValido() {
        String texto = getText();
        if (Funcoes.textoVazio(texto)) {
            return true;
        }
        // A null message means the content is valid; each case sets a message only when its check
        // fails, and that message is both the warning and the result.
        String mensagem = null;
        switch (getTipoDocumento()) {
            case DATA:
                if (!Funcoes.verificaData(texto)) {
                    mensagem = "Data inválida.";
                }
                break;
            case DATA_HORA:
                if (!Funcoes.verificaDataHora(texto)) {
                    mensagem = "Data e hora inválidas.";
                }
                break;
            case MES_ANO:
                if (!Funcoes.verificaDataReduzida(texto)) {
                    mensagem = "Data inválida.";
                }
                break;
            case HORA:
                if (!Funcoes.verificaHora(texto)) {
                    mensagem = "Hora inválida.";
                }
                break;
            case TEMPO:
                // Hours are unlimited, but minutes must be 00 to 59, so "125:30" passes and "1:60"
                // fails.
                if (!texto.matches("\\d+:[0-5]\\d")) {
                    mensagem = "Tempo inválido.";
                }
                break;
            case INTEIRO:
            case DECIMAL:
            case MONETARIO:
                if (!Funcoes.isNumeric(texto)) {
                    mensagem = "Valor inválido.";
                }
                break;
            case CPF:
                if (!ValidaDoc.checkDoc(texto, CPF)) {
                    mensagem = "CPF inválido.";
                }
                break;
            case CNPJ:
                if (!ValidaDoc.checkDoc(texto, CNPJ)) {
                    mensagem = "CNPJ inválido.";
                }
                break;
            case CEP:
                // The hyphen is optional, so "12345678" and "12345-678" both pass.
                if (!texto.matches("\\d{5}-?\\d{3}")) {
                    mensagem = "CEP inválido.";
                }
                break;
            case EMAIL:
                if (!Funcoes.validaEmail(texto.trim())) {
                    mensagem = "E-mail inválido.";
                }
                break;
            case LISTA_EMAIL:
                // Empty pieces are skipped, so a trailing ";" or "," is accepted; the inner break
                // stops at the first bad address, and the message names that address.
                for (String email : texto.split("[;,]")) {
                    if (!Funcoes.textoVazio(email) && !Funcoes.validaEmail(email.trim())) {
                        mensagem = "E-mail inválido: " + email.trim();
                        break;
                    }
                }
                break;
            // Text, document, telephone and both code types have no check here, so they are always
            // valid once filtered while typing.
            default:
                break;
        }
        // With validarConteudo off the check is silent, and only the returned boolean reports a
        // failure.
        if (mensagem != null && validarConteudo) {
            Funcoes.mensagem(this, mensagem, Funcoes.MENSAGEM_AVISO);
        }
        return mensagem == null;
    }

    /**
     * Sem formatador instalado só os ouvintes recebem o foco: o tratamento do
     * JFormattedTextField apagaria o texto por não haver valor.
     */
    @Override
    protected void processFocusEvent(FocusEvent e) {
        // With a formatter installed, JFormattedTextField handles focus in its usual way,
        // committing or reverting the value.
        if (getFormatterFactory() != null) {
            super.processFocusEvent(e);
            return;
        }
        // Without a formatter, the event goes straight to each listener, including this field; ids
        // other than gained and lost are ignored.
        for (FocusListener l : getFocusListeners()) {
            if (e.getID() == FocusEvent.FOCUS_GAINED) {
                l.focusGained(e);
            } else if (e.getID() == FocusEvent.FOCUS_LOST) {
                l.focusLost(e);
            }
        }
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Read-only fields keep their background when they receive focus.
        if (isEditable()) {
            setBackground(ConstantesGerais.COR_FUNDO);
        }
    }

    @Override
    public void focusLost(FocusEvent e) {
        // The background is restored on every focus loss, even a temporary one or on a read-only
        // field.
        setBackground(Color.white);
        // A temporary loss, such as focus moving to another window, skips reformatting and
        // checking.
        if (e.isTemporary() || !isEditable()) {
            return;
        }
        String texto = getText();
        if (Funcoes.textoVazio(texto)) {
            return;
        }
        switch (getTipoDocumento()) {
            case MONETARIO:
                // reapresenta no formato do campo
                if (Funcoes.isNumeric(texto)) {
                    // The text is parsed again after limpaDecimal and shown with getMaskDecimal,
                    // so a pattern set with setMaskDecimal controls the result; text that
                    // isNumeric rejects is left as typed.
                    setText(Funcoes.formataDecimal(getMaskDecimal(), Double.parseDouble(Funcoes.limpaDecimal(texto))));
                }
                break;
            case CPF:
            case CNPJ:
                // The digit count, not the field type, picks the mask: 11 digits get the CPF
                // layout and 14 get the CNPJ layout, and any other count is left as typed.
                String digitos = texto.replaceAll("\\D", "");
                if (digitos.length() == 11) {
                    setText(aplicaMascara(MASCARA_CPF, digitos));
                } else if (digitos.length() == 14) {
                    setText(aplicaMascara(MASCARA_CNPJ, digitos));
                }
                break;
            default:
                break;
        }
        // Numeric and TEMPO fields are not checked on focus loss; their content is checked only
        // when isConteudoValido is called directly.
        if (validarConteudo && getTipoDocumento() != INTEIRO && getTipoDocumento() != DECIMAL
                && getTipoDocumento() != MONETARIO && getTipoDocumento() != TEMPO) {
            isConteudoValido();
        }
    }

    /**
     * Copies the mask, replacing each '#' with the next digit, and stops when the digits run out;
     * for example, "12345678901" with the CPF mask gives "123.456.789-01".
     */
    private static String aplicaMascara(String mascara, String digitos) {
        StringBuilder bui = new StringBuilder();
        int d = 0;
        for (int i = 0; i < mascara.length() && d < digitos.length(); i++) {
            bui.append(mascara.charAt(i) == '#' ? digitos.charAt(d++) : mascara.charAt(i));
        }
        return bui.toString();
    }

    /**
     * Documento que limita e filtra o que é digitado conforme o tipo do campo
     */
    public static class TDocument extends PlainDocument {

        /**
         * Zero means no limit. For masked types the constructor replaces it with the mask length,
         * and for DECIMAL and MONETARIO it counts only digits.
         */
        private int qtdeCaracteres;
        private int tipo;
        private int casasDecimais;
        private boolean permiteNegativo = false;
        private boolean upperCase = false;
        /**
         * An empty string means no regex filter is applied.
         */
        private String regex = "";

        public TDocument(int qtdeCaracteres, int tipo) {
            this.qtdeCaracteres = qtdeCaracteres;
            this.tipo = tipo;
            // This is only a default; TTextField.criaDocument overrides it at once through
            // setCasasDecimais.
            this.casasDecimais = (tipo == DECIMAL || tipo == MONETARIO) ? 2 : 0;
            // tamanho fixo dos tipos com máscara
            String mascara = getMascara();
            if (mascara != null) {
                // For example, DATA always gets 10 and DATA_HORA gets 16, whatever size was
                // requested.
                this.qtdeCaracteres = mascara.length();
            }
        }

        public int getTipoDocumento() {
            return tipo;
        }

        public int getQtdeCaracteres() {
            return qtdeCaracteres;
        }

        public void setRegex(String regex) {
            this.regex = regex == null ? "" : regex;
        }

        public void setUpperCase(boolean upperCase) {
            this.upperCase = upperCase;
        }

        public void setCasasDecimais(int casasDecimais) {
            this.casasDecimais = casasDecimais;
        }

        public void setPermiteNegativo(boolean permiteNegativo) {
            this.permiteNegativo = permiteNegativo;
        }

        /**
         * Máscara dos tipos em que os separadores são incluídos na digitação ('#' = dígito)
         */
        private String getMascara() {
            switch (tipo) {
                case DATA:
                    return "##/##/####";
                case HORA:
                    return "##:##";
                case CEP:
                    return "#####-###";
                case MES_ANO:
                    return "##/##";
                case DATA_HORA:
                    return "##/##/#### ##:##";
                default:
                    return null;
            }
        }

        @Override
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
            if (str == null || str.length() == 0) {
                return;
            }
            if (!Funcoes.textoVazio(regex) && !str.matches(regex)) {
                return;
            }
            // E-mail types keep their case even when upper case is on.
            if (upperCase && tipo != EMAIL && tipo != LISTA_EMAIL) {
                str = str.toUpperCase();
            }
            if (tipo == DECIMAL) {
                // remove o ponto de milhar e troca a vírgula decimal por ponto
                if (str.indexOf(',') > -1) {
                    // The conversion runs only when a comma is present: a pasted "1.234,56"
                    // becomes "1234.56", while "1.5" keeps its point as the decimal separator.
                    str = str.replace(".", "").replace(',', '.');
                }
            }
            String mascara = getMascara();
            // The mask path runs only when text is appended at the end. An insertion in the middle
            // goes through aceita one character at a time, and the length limit still applies
            // there.
            if (mascara != null && offs == getLength()) {
                insereComMascara(offs, str, mascara, a);
                return;
            }
            StringBuilder aceitos = new StringBuilder();
            String atual = getText(0, getLength());
            for (char c : str.toCharArray()) {
                // Each character is tested against the text as it would look after the characters
                // already accepted, so a rejected character does not shift the position used for
                // later ones.
                String antes = atual.substring(0, offs) + aceitos;
                String texto = antes + c + atual.substring(offs);
                if (aceita(c, antes.length(), texto)) {
                    aceitos.append(c);
                }
            }
            if (aceitos.length() > 0) {
                // The accepted characters are inserted in one call, so a single document change
                // covers them all.
                super.insertString(offs, aceitos.toString(), a);
            }
        }

        /**
         * Inclusão ao fim do texto: os separadores da máscara entram sozinhos
         */
        private void insereComMascara(int offs, String str, String mascara, AttributeSet a) throws BadLocationException {
            StringBuilder bui = new StringBuilder();
            int pos = offs;
            for (char c : str.toCharArray()) {
                // Characters beyond the mask length are dropped.
                if (pos >= mascara.length()) {
                    break;
                }
                char m = mascara.charAt(pos);
                if (m == '#') {
                    if (Character.isDigit(c)) {
                        // A non-digit typed where the mask expects a digit is skipped and does not
                        // advance the position.
                        bui.append(c);
                        pos++;
                    }
                } else if (c == m) {
                    bui.append(c);
                    pos++;
                } else if (Character.isDigit(c)) {
                    // inclui os separadores que faltam antes do dígito
                    while (pos < mascara.length() && mascara.charAt(pos) != '#') {
                        // For example, with mask "##/##/####" and "12" already present, typing "3"
                        // appends "/3", giving "12/3".
                        bui.append(mascara.charAt(pos++));
                    }
                    // A digit that arrives after the last digit slot is dropped.
                    if (pos < mascara.length()) {
                        bui.append(c);
                        pos++;
                    }
                }
            }
            if (bui.length() > 0) {
                super.insertString(offs, bui.toString(), a);
            }
        }

        private boolean limiteExcedido(String texto) {
            // The text passed in already includes the new character, so the limit is reached
            // exactly at qtdeCaracteres characters.
            return qtdeCaracteres > 0 && texto.length() > qtdeCaracteres;
        }

        /**
         * Verifica se o caractere c, incluído na posição pos, resulta num texto aceito
         */
        private boolean aceita(char c, int pos, String texto) {
            switch (tipo) {
                case INTEIRO:
                    return Character.isDigit(c) && !limiteExcedido(texto);
                case DECIMAL:
                case MONETARIO:
                    return aceitaNumero(c, pos, texto);
                case DOCUMENTO:
                    return (Character.isLetterOrDigit(c) || " ./-".indexOf(c) > -1) && !limiteExcedido(texto);
                case CPF:
                case CNPJ:
                    return (Character.isDigit(c) || "./- ".indexOf(c) > -1) && !limiteExcedido(texto);
                case DATA:
                case MES_ANO:
                    return (Character.isDigit(c) || c == '/') && !limiteExcedido(texto);
                case HORA:
                case TEMPO:
                    return (Character.isDigit(c) || c == ':') && !limiteExcedido(texto);
                case DATA_HORA:
                    return (Character.isDigit(c) || c == '/' || c == ':' || c == ' ') && !limiteExcedido(texto);
                case CEP:
                    return (Character.isDigit(c) || c == '-') && !limiteExcedido(texto);
                case TELEFONE:
                    return (Character.isDigit(c) || "()- ".indexOf(c) > -1) && !limiteExcedido(texto);
                case EMAIL:
                    return !Character.isWhitespace(c) && !limiteExcedido(texto);
                case CODIGO:
                    // The check c < 128 restricts this type to ASCII letters and digits, so
                    // accented letters are rejected.
                    return (c < 128 && Character.isLetterOrDigit(c)) && !limiteExcedido(texto);
                case CODIGO_PROCEDIMENTO:
                    return (Character.isDigit(c) || c == '.' || c == '-') && !limiteExcedido(texto);
                default:
                    // Text and any type code not listed here accept any character, subject only to
                    // the limit.
                    return !limiteExcedido(texto);
            }
        }

        /**
         * Tipo 2 usa ponto decimal; tipo 10 usa vírgula decimal e ponto de milhar.
         * qtdeCaracteres limita a quantidade de dígitos e casasDecimais os dígitos após o separador.
         */
        private boolean aceitaNumero(char c, int pos, String texto) {
            char separador = tipo == DECIMAL ? '.' : ',';
            if (c == '-') {
                // A minus sign is accepted only at position 0, and only when permiteNegativo is
                // set.
                return permiteNegativo && pos == 0 && texto.indexOf('-') == pos;
            }
            if (c == separador) {
                // The separator is accepted only when decimals are allowed and no separator comes
                // before pos, because indexOf returns the first occurrence.
                return casasDecimais > 0 && texto.indexOf(separador) == pos;
            }
            if (tipo == MONETARIO && c == '.') {
                // In MONETARIO a point is a thousands mark, so it is allowed only where no comma
                // comes before it.
                return texto.indexOf(',') == -1 || texto.indexOf(',') > pos;
            }
            if (!Character.isDigit(c)) {
                return false;
            }
            String digitos = texto.replaceAll("\\D", "");
            // The digit count includes the new digit; with qtdeCaracteres 5, a sixth digit
            // anywhere in the text is rejected.
            if (qtdeCaracteres > 0 && digitos.length() > qtdeCaracteres) {
                return false;
            }
            int posSeparador = texto.indexOf(separador);
            // Digits before the separator are not limited by casasDecimais; with 2 places and
            // "12,34", a third digit after the comma makes the count 3 and is rejected.
            return posSeparador == -1 || pos < posSeparador
                    || texto.substring(posSeparador + 1).replaceAll("\\D", "").length() <= casasDecimais;
        }
    }
}
