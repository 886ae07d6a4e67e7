/*
 * Turns a report template written in a small markup into a Swing styled document and back again.
 * setTexto parses backslash escapes, <tag>…</tag> style ranges, [N!expr] fixed-width fields and
 * {expr} fields. The visible text goes into this document, the style ranges go to a
 * GerenciadorAtributos, and each field's expression goes into its own document in docs. getTexto
 * rebuilds the markup from that same state. The overridden insertString and remove filter edits
 * and keep docs in the same order as the bracket/brace pairs returned by getColchetesChaves,
 * because getTexto, getDocumentos and getDocumentoExpressao pair fields with docs entries by
 * index. Styling is redrawn by resetting everything to the empty set simples and then calling
 * atualizarAtributos.
 */
package evtevex.util.impressao.matricial;

import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 *
 * Expressao regular: ((\\\\)|(<[/]?[:Tag:]>)|(\[([0-9]+!)?(\s)+\]))*
 *
 * DocumentoRelatorio com seu comportamento baseado em um AFD, onde o alfabeto é composto por:
 * {A-Z a-z 0-9 <! espaço> </! espaço>; </! letra> <<! espaço> <</!letra> [! número ]! número espaço}
 * Tendo 6 estados {q0,q1,q2,q3,q4,q5}, sendo o estado inicial sendo q0.
 * A tabela de estados é definida por:
 *             A-Za-z 0-9 <! espaço>  </! espaço> </!letra> <<! espaço> <</!letra> [! número espaço {
 *         |  Estados   |Tags|  Inicio se   Fim   |         |  espera    fim    |         |    |   Atributos|Atributo|Atributo|   Barras| Expressões|  Resultado |
 * q0           q0   q0   q0       q2       q0                  q2       q0                  q0      q0          q1       q3          q5       q0      q0           Lexema
 * q1           q0    -    -        -        -                   -        -                   -       -           -        -           -        -        -           -
 * q2           q2   q2    -        -        -                   -        -                   -       -           -        -           -        -        -         Tag inicial ou atributo
 * q3           q3   q3   q3        -        -                   -        -                   -       -           -        -           -      q4         -           -
 * q4           q4   q4    -        -        -                   -        -                   -       q0          -        -           -        -        -           -
 * q5           q5   q5    -        -        -                   -        -                   -       -           -        q0          -        -        -        Atributo barra
 */
public class DocumentoRelatorio extends DefaultStyledDocument {

    /**
     * Parser states used by setTexto: q0 plain text, q1 just after a backslash, q2 inside a tag,
     * q3 reading a field width after '[', q4 reading a field expression after '!', q5 reading a
     * brace expression.
     */
    private enum Estados {q0,q1,q2,q3,q4,q5}
    static final char ABRE_EXP='[';
    static final char FECHA_EXP=']';
    static final char ABRE_BAR='{';
    static final char FECHA_BAR='}';
    // Contém as subexpressoes para formatação
    private ArrayList<Document> docs = new ArrayList<>();
    // Cada caractere no documento pode ter diferentes atributos
    private GerenciadorAtributos gerenciador = new GerenciadorAtributos();
    // Atributos simples não personalizáveis, usado para reformatar o documento
    private SimpleAttributeSet simples = new SimpleAttributeSet();

    /**
     * Rebuilds the whole document from markup. docs and the attribute manager are cleared first
     * and refilled while parsing. Only after the loop ends is the old text removed and the new one
     * inserted, using super.remove and super.insertString. This skips this class's input filter
     * and the docs bookkeeping, because docs was already filled during the parse. A null txt
     * leaves everything untouched.
     */
    public void setTexto(String txt) {
        if (txt != null)
            try {
                StringBuilder bui = new StringBuilder();
                StringBuilder num = new StringBuilder();
                StringBuilder exp = new StringBuilder();
                StringBuilder lex = new StringBuilder();
                ArrayList<int[]> arr = new ArrayList<>();
                // Estado inicial (q0)
                Estados estado = Estados.q0;
                // Tracks the length the visible text will have once each construct is finished, so
                // tag start and end values are offsets into the final document text.
                int contador = 0;
                // True while reading an opening tag and false after a '/' marks a closing tag.
                boolean onOff = true;
                // Zerar documento
                docs.clear();
                gerenciador.limpar();
                // Verificar a expressao
                for (int i = 0; i < txt.length(); i++) {
                    char ch = txt.charAt(i);
                    // Transicao de estados
                    switch (estado) {
                        case q0: // Estado de processamento e texto simples, passivo de tags e inicio de subexpressões
                            if (ch == '\\')
                                estado = Estados.q1;
                            else if (ch == '<') {
                                estado = Estados.q2;
                                onOff = true;
                                lex.delete(0, lex.length());
                            } else {
                                if (ch == ABRE_EXP)
                                    estado = Estados.q3;
                                else if (ch == ABRE_BAR)
                                    estado = Estados.q5;
                                // Clears the width buffer on '[' or the expression buffer on '{'
                                // so the previous field cannot leak in. The opener itself is not
                                // counted here because the field's full width is added when it
                                // closes.
                                if (ch == ABRE_EXP || ch == ABRE_BAR)
                                    (ch == ABRE_BAR ? exp : num).delete(0, (ch == ABRE_BAR ? exp : num).length());
                                else
                                    contador++;
                                bui.append(ch);
                            }
                            break;
                        case q1: // Estado transitório, faz com que o próximo caractere seja apenas texto puro, sem o processamento
                            // A backslash makes the next character literal, so "\<" yields a
                            // visible '<' instead of starting a tag.
                            estado = Estados.q0;
                            bui.append(ch);
                            contador++;
                            break;
                        case q2: // Estado processamento de tag com A-Z a-z <! seguido do nome da tag e 1 espaço
                            if (ch == '/') {
                                onOff = false;
                                lex.delete(0, lex.length());
                            } else if (ch == '>') {
                                estado = Estados.q0;
                                // Example: in "a<b>xy</b>", the tag opens with contador at 1 and
                                // closes at 3, so the range 1 to 3 is recorded for the type looked
                                // up for "b".
                                if (onOff)
                                    arr.add(new int[]{gerenciador.getTipo(lex.toString()), contador, -1});
                                else {
                                    int tipo = gerenciador.getTipo(lex.toString());
                                    // The search runs over an array copy so that removing the
                                    // match from arr cannot disturb the loop. The first open entry
                                    // of the same type wins, so with nested tags of one type a
                                    // closing tag pairs with the oldest one still open.
                                    int[][] ints = arr.toArray(new int[arr.size()][]);
                                    for (int j = 0; j < ints.length; j++)
                                        if (ints[j][0] == tipo) {
                                            gerenciador.setAtributo(tipo, ints[j][1], contador);
                                            arr.remove(ints[j]);
                                            break;
                                        }
                                }
                            } else
                                lex.append(ch);
                            break;
                        case q3: // Estado de processamento de subexpressão sendo ele [! seguido de números
                            // Digits gathered before '!' form the field width. Any other non-digit
                            // text makes parseInt fail later, and the failure goes to the catch
                            // block.
                            if (ch == '!') {
                                estado = Estados.q4;
                                exp.delete(0, exp.length());
                            } else
                                num.append(ch);
                            break;
                        case q4: // Estado de processamento de subexpressão de impressão
                            if (ch == ']') {
                                estado = Estados.q0;
                                // Example: "[5!abc]" adds '[' (already appended in q0), three
                                // spaces and ']', five visible characters in all. contador grows
                                // by 5 and "abc" becomes the field's expression document.
                                int size = Integer.parseInt(num.toString());
                                bui.append(StringUtil.repeteCaractere(' ', size - 2)).append(']');
                                docs.add(new EstiloDocumento(exp.toString()));
                                contador += size;
                            } else
                                exp.append(ch);
                            break;
                        case q5: // Estado de processamento do atributo barra
                            // "{expr}" keeps only the two braces visible, which is why contador
                            // grows by 2 while the expression goes into docs.
                            if (ch == '}') {
                                estado = Estados.q0;
                                bui.append(ch);
                                docs.add(new EstiloDocumento(exp.toString()));
                                contador += 2;
                            } else
                                exp.append(ch);
                            break;
                    }
                }
                // Remover caracteres velho do documento
                super.remove(0,getLength());
                // Inserir texto processado, sem as tags do relatório
                super.insertString(0,bui.toString(),simples);
                // Atualizar os atributos do documento com os valores processados
                atualizarAtributos();
            } catch (Exception e) {
                // Any failure, such as a bad width, is reported through ErrorLogger instead of
                // being thrown to the caller.
                ErrorLogger.mostraMensagem(null, e.getMessage(),
                        e.getStackTrace(), "DocumentoRelatorio: 176");
            }
    }
    /**
     * Inverse of setTexto. The first pass escapes the plain text and puts the tags back at every
     * position where a style range starts or ends. The second pass replaces each field's padding
     * with its width and the text of the docs entry with the same index. Errors are logged, and
     * whatever was built so far is returned.
     */
    public String getTexto() {
        StringBuilder bui = new StringBuilder();
        try {
            String str = this.getText(0,getLength());
            int[][] atr = gerenciador.getAtributos();
            int [] pos = gerenciador.getPosicoes();
            int aux = 0;
            // Atualizar as tags
            for (int i=0;i<pos.length;i++) {
                // Each slice runs from the previous boundary up to this one, and the tags that
                // open or close there are placed right after it.
                bui.append(trataCaracteres(str.substring(aux,pos[i])));
                bui.append(getTags(pos[i],atr));
                aux = pos[i];
            }
            bui.append(trataCaracteres(str.substring(aux,str.length())));
            // Atualizar sub-expressoes
            str = bui.toString();
            bui.delete(0,bui.length());
            aux = 0;
            // min skips -1 results, so the nearest opener or closer of either kind is found, or -1
            // when there is none.
            int abre = min(str.indexOf(ABRE_EXP),str.indexOf(ABRE_BAR));
            int fecha = min(str.indexOf(FECHA_EXP),str.indexOf(FECHA_BAR));
            int posExp=0, posRes=0, posExt=0;
            boolean exp = abre == str.indexOf(ABRE_EXP);
            // The loop stops when no opener is left or when the next opener comes after the next
            // closer.
            while (abre > -1 && abre < fecha) {
                bui.append(str.substring(aux,abre+1));
                if (exp) {
                    // The width is recomputed from the positions of the brackets. For "[   ]" with
                    // abre 0 and fecha 4 this writes 5, so the field reproduces "[5!…]".
                    bui.append(fecha-abre+1);
                    bui.append('!');
                }
                bui.append(docs.get(posExp).getText(0,docs.get(posExp).getLength()));
                bui.append(exp ? FECHA_EXP : FECHA_BAR);
                posExp++;
                // aux moves past the closer so both the copy of the following plain text and the
                // next searches start after this field.
                abre = min(str.indexOf(ABRE_EXP,aux=fecha+1),str.indexOf(ABRE_BAR,aux));
                fecha = min(str.indexOf(FECHA_EXP,aux),str.indexOf(FECHA_BAR,aux));
                exp = abre == str.indexOf(ABRE_EXP,aux);
            }
            bui.append(str.substring(aux,str.length()));
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(),
                    e.getStackTrace(), "DocumentoRelatorio: 237");
        }
        return bui.toString();
    }
    /**
     * Returns the smallest value that is not -1, or -1 if all are -1. For example min(-1, 7) gives
     * 7 and min(3, -1) gives 3.
     */
    private int min(int... numeros) {
        int menor = -1;
        // Verificar o valor mínimo diferente de -1
        for (int n : numeros)
            if (menor == -1 || (n > -1 && n < menor))
                menor = n;
        return menor;
    }
    // Recebe um evento de inserção de registros no documento
    @Override
    public void insertString(int offs, String str, AttributeSet atr) throws BadLocationException {
        // Decides whether the offset lies inside a square-bracket field, inside a brace field, or
        // outside both, and rejected strings are dropped without notice. Accepted text takes the
        // attributes of the range just before it. The attribute ranges are shifted and docs is
        // then updated. That last step must come after the insert, because tratarInsercao reads
        // the new field positions from the document text.
        boolean exp = contexto(offs,ABRE_EXP,FECHA_EXP);
        boolean bar = contexto(offs,ABRE_BAR,FECHA_BAR);
        // Inside a square-bracket field only spaces, '|' and ']' may be typed. Inside braces only
        // '}' may be typed. Outside any field the string has to pass validarEntrada.
        if ((!exp && !bar && validarEntrada(str)) || (exp && str.matches("[ |\\"+FECHA_EXP+"]+"))
                || (bar && str.matches("[\\"+FECHA_BAR+"]+"))) {
            super.insertString(offs, str, gerenciador.getAtributoIntervalo(offs - 1, offs));
            gerenciador.inserirIntervalo(offs, offs + str.length());
            tratarInsercao(offs, str);
        }
    }
    // Tratar caractere especiais da linguagem
    private String trataCaracteres(String str) {
        // Only backslash, '<' and '>' are escaped. Brackets and braces are rebuilt by getTexto's
        // second pass.
        StringBuilder bui = new StringBuilder();
        // Tratamento de caracteres especiais simples
        for (int i=0;i<str.length();i++) {
            if (str.charAt(i)=='\\' || str.charAt(i)=='<' || str.charAt(i)=='>')
                bui.append('\\');
            bui.append(str.charAt(i));
        }
        return bui.toString();
    }
    // Validar entrada de texto
    private boolean validarEntrada(String str) {
        // Accepts plain text with complete empty fields. An opener may contain only space
        // characters until its matching closer. A closer with no open field, a closer of the other
        // kind, or any other character inside an open field rejects the string. For example "ab[
        // ]c" passes and "[x]" fails.
        boolean retorno = true;
        boolean abertoExp=false, abertoBar=false, abertoRes=false, abertoExt=false;
        int i=0;
        while (i<str.length() && retorno) {
            char ch = str.charAt(i);
            if (!abertoExp && !abertoBar && !abertoRes && !abertoExt) {
                retorno = ch != FECHA_EXP && ch != FECHA_BAR;
                abertoExp = ch == ABRE_EXP;
                abertoBar = ch == ABRE_BAR;
            } else if (ch == FECHA_EXP) {
                retorno = !(abertoExp = abertoBar||abertoRes||abertoExt);
            } else if (ch == FECHA_BAR) {
                retorno = !(abertoBar = abertoExp||abertoRes||abertoExt);
            } else
                retorno = Character.isSpaceChar(ch);
            i++;
        }
        return retorno;
    }
    /**
     * tratarRemocao runs before the text is removed because it looks up field indices in the
     * current text. If afterwards there are more fields than docs entries, as when deleting "]x["
     * from "[ ]x[ ]" merges two fields into "[  ]" after both entries were dropped, an empty
     * document is inserted for the field that now contains offs.
     */
    @Override
    public void remove(int offs, int len) throws BadLocationException {
        tratarRemocao(offs,this.getText(offs,len));
        super.remove(offs, len);
        gerenciador.removerIntervalo(offs, offs + len);
        // Verifica se há campos sem documento associado
        int[][] tmp = getColchetesChaves();
        if (tmp.length > docs.size()) {
            for (int i=0;i<tmp.length;i++) {
                if (tmp[i][0] < offs && offs <= tmp[i][1]) {
                    docs.add(i,new EstiloDocumento());
                    break;
                }
            }
        }
    }
    /**
     * Records a style range, then clears every attribute and reapplies all recorded ranges, so
     * overlapping ranges are drawn again from the manager's state.
     */
    public void aplicarAtributo(int tipo, int posIni, int posFin) {
        try {
            gerenciador.setAtributo(tipo, posIni, posFin);
            // Remover todos os atributos antigos do documento
            setCharacterAttributes(0,getLength(),simples,true);
            atualizarAtributos();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(),
                    e.getStackTrace(), "DocumentoRelatorio: 378");
        }
    }
    /**
     * Returns a flat array that alternates the offset just after each opener with that field's
     * docs entry. For fields at 0 and 10 it gives 1, doc0, 11, doc1. Fields beyond the size of
     * docs are left out.
     */
    public Object[] getDocumentos() {
        ArrayList<Object> tmp = new ArrayList<>();
        int [][] colchetes = getColchetesChaves();
        for (int i=0;i<colchetes.length;i++) {
            if (i < docs.size()) {
                tmp.add(colchetes[i][0]+1);
                tmp.add(docs.get(i));
            }
        }
        return tmp.toArray();
    }
    /**
     * Returns the expression document of the field containing pos (after the opener, up to and
     * including the closer), or null when pos is outside every field.
     */
    public StyledDocument getDocumentoExpressao(int pos) {
        int i=-1;
        if ((i=getIndiceCampoBarraExpressao(pos)) > -1 && i < docs.size())
            return (StyledDocument)docs.get(i);
        return null;
    }
    /**
     * Highlights the field containing pos in white on blue, starting from that field's stored
     * attributes.
     */
    public void selecionarCampoExpressao(int pos) {
        try {
            int [][] tmp = getColchetesChaves();
            for (int i=0;i<tmp.length;i++) {
                if (pos > tmp[i][0] && pos <= tmp[i][1]) {
                    MutableAttributeSet selecionado = gerenciador.getAtributoIntervalo(tmp[i][0], tmp[i][1]);
                    StyleConstants.setBackground(selecionado, Color.blue);
                    StyleConstants.setForeground(selecionado, Color.white);
                    // The length includes both the opener and the closer, and replace=true drops
                    // any previous highlight within that span.
                    setCharacterAttributes(tmp[i][0],tmp[i][1]-tmp[i][0]+1,selecionado,true);
                    break;
                }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(),
                    e.getStackTrace(), "DocumentoRelatorio: 451");
        }
    }
    /**
     * Clears the highlight by resetting all text to simples and then reapplying the stored style
     * ranges.
     */
    public void removerSelecao() {
        try {
            setCharacterAttributes(0,getLength(),simples,true);
            atualizarAtributos();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(),
                    e.getStackTrace(), "DocumentoRelatorio: 487");
        }
    }
    /**
     * True when pos is inside a field of either kind, using the same test that insertString
     * applies.
     */
    public boolean contextoCampo(int pos) {
        return contexto(pos,ABRE_EXP,FECHA_EXP) || contexto(pos, ABRE_BAR, FECHA_BAR);
    }
    /**
     * Scans the characters before pos, and the last opener or closer seen decides the result. In
     * "a[ ]b", pos 2 gives true and pos 4 gives false, so typing right after a closer counts as
     * outside.
     */
    private boolean contexto(int pos, char abre, char fecha) {
        boolean res=false;
        try {
            String str = this.getText(0, getLength());
            // Percorrer a string atual
            int i=0;
            while (i<str.length() && i<pos) {
                if (str.charAt(i)==abre)
                    res = true;
                else if (str.charAt(i)==fecha)
                    res = false;
                i++;
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(),
                    e.getStackTrace(), "DocumentoRelatorio: 521");
        }
        return res;
    }
    /**
     * Each pair of neighbouring boundary positions gets the attribute set for that interval,
     * replacing what was there. Text before the first boundary or after the last one is not
     * touched.
     */
    private void atualizarAtributos() {
        int pos[] = gerenciador.getPosicoes();
        for (int i=1;i<pos.length;i++) {
            int inicio = pos[i-1];
            int fim = pos[i];
            setCharacterAttributes(inicio, fim-inicio, gerenciador.getAtributoIntervalo(inicio, fim), true);
        }
    }
    /**
     * Emits an opening tag for each range that starts at pos and a closing tag for each range that
     * ends there, in the order the manager returns them.
     */
    private String getTags(int pos, int[][] atributos) {
        StringBuilder bui = new StringBuilder();
        for (int i=0;i<atributos.length;i++) {
            if (pos == atributos[i][1] || pos == atributos[i][2]) {
                bui.append("<");
                if (pos == atributos[i][2])
                    bui.append("/");
                bui.append(gerenciador.getLexema(atributos[i][0]));
                bui.append(">");
            }
        }
        return bui.toString();
    }
    /**
     * Keeps docs aligned after text is inserted. An inserted opener that now starts a field gets a
     * new empty document at that field's index. A closer that completes a field whose opener was
     * already in the document adds one only when fields outnumber docs.
     */
    private void tratarInsercao(int pos, String str) {
        int abre=0, abreRes=0, abreExt=0;
        for (int i=0;i<str.length();i++) {
            char ch = str.charAt(i);
            if (ch == ABRE_EXP || ch == ABRE_BAR) {
                abre++;
                // Existe um novo campo a ser inserido
                int tmp;
                // The position right after the opener is inside the new field, so it finds the
                // field's index. Typing "[ ]" at 5 inserts at the index of the field spanning 5 to
                // 7, and its own ']' only decrements abre.
                if ((tmp=getIndiceCampoBarraExpressao(pos+i+1))>-1)
                    docs.add(tmp,new EstiloDocumento());
            } else if (ch == FECHA_EXP || ch == FECHA_BAR) {
                if (abre == 0) {
                    int tmp;
                    if ((tmp=getIndiceCampoBarraExpressao(pos+i))>-1 && getColchetesChaves().length > docs.size())
                        docs.add(tmp,new EstiloDocumento());
                } else
                    abre--;
            }
        }
    }
    /**
     * Removes the docs entries of fields whose opener, or whose closer without an opener earlier
     * in str, is being deleted. The document still holds the old text, so indices are the old
     * ones.
     */
    private void tratarRemocao(int pos, String str) {
        int abre=0, abreRes=0, abreExt=0;
        int indiceOff=0, indiceOffRes=0, indiceOffExt=0;
        for (int i=0;i<str.length();i++) {
            char ch = str.charAt(i);
            if (ch == ABRE_EXP || ch == ABRE_BAR) {
                abre++;
                // Existe um campo a ser removido
                int indice;
                if ((indice=getIndiceCampoBarraExpressao(pos+i+1))>-1) {
                    // Each earlier removal shifts later entries down by one, and indiceOff
                    // compensates for that. Deleting "]x[" from "[ ]x[ ]" removes index 0, then
                    // old index 1, which is again index 0.
                    docs.remove(indice-indiceOff);
                    indiceOff++;
                }
            } else if (ch == FECHA_EXP || ch == FECHA_BAR) {
                if (abre == 0) {
                    int indice;
                    if ((indice=getIndiceCampoBarraExpressao(pos+i))>-1) {
                        docs.remove(indice-indiceOff);
                        indiceOff++;
                    }
                } else
                    abre--;
            }
        }
    }
    /**
     * Returns the index of the first field whose opener lies before pos and whose closer is at or
     * after pos, or -1 when there is none.
     */
    private int getIndiceCampoBarraExpressao(int pos) {
        int[][] tmp = getColchetesChaves();
        for (int i=0;i<tmp.length;i++)
            if (pos > tmp [i][0] && pos <= tmp [i][1])
                return i;
        return -1;
    }
    // Obtem os colchetes e chaves do documento atual
    private int[][] getColchetesChaves() {
        // Pairs openers and closers in one left-to-right pass. '[' and '{' are interchangeable
        // here, so "[ }" counts as a field. A later opener replaces an unclosed one, so "[[ ]"
        // yields the pair 1 to 3. Stray closers and a final unclosed opener are ignored.
        ArrayList<int[]> colCha = new ArrayList<>();
        try {
            final int q0=0, q1=1;
            int estado = q0;
            int abre=0;
            String str = getText(0, getLength());
            for (int i=0;i<str.length();i++) {
                if (estado == q0) {
                    if (str.charAt(i) == ABRE_EXP || str.charAt(i) == ABRE_BAR) {
                        abre = i;
                        estado = q1;
                    }
                } else if (estado == q1) {
                    // A second opener before any closer restarts the field at the newer position.
                    if (str.charAt(i) == ABRE_EXP || str.charAt(i) == ABRE_BAR)
                        abre = i;
                    else
                        if (str.charAt(i) == FECHA_EXP || str.charAt(i) == FECHA_BAR) {
                            colCha.add(new int[]{abre,i});
                            estado = q0;
                        }
                }

            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(),
                    e.getStackTrace(), "DocumentoRelatorio: 726");
        }
        return colCha.toArray(new int[colCha.size()][]);
    }
}
