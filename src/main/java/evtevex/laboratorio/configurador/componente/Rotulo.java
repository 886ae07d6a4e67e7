/*
 * Provides a text label for the form designer that wraps a JLabel and can be edited in place.
 * setEditando(true) lays a JTextField over the label. Enter, Escape or setEditando(false) commit
 * the field's text back through setTexto and remove the field. With auto-dimensioning on, the
 * component's size follows the text width and font height plus 3 px. That size is recomputed when
 * text, font or typed keys change, and requested sizes are ignored. Font, colors, opacity and
 * alignment live on the JLabel and are mirrored to the field while editing. For data entry it
 * yields a TextoEstatico with HTML tags processed.
 */
package evtevex.laboratorio.configurador.componente;

import evtevex.laboratorio.configurador.propriedade.EditorAlinhamentoHorizontal;
import evtevex.laboratorio.configurador.propriedade.EditorBoolean;
import evtevex.laboratorio.configurador.propriedade.EditorColor;
import evtevex.laboratorio.configurador.propriedade.EditorFont;
import evtevex.laboratorio.configurador.propriedade.EditorTexto;
import evtevex.laboratorio.configurador.propriedade.Propriedade;
import evtevex.laboratorio.impressao.componente.TextoEstatico;
import evtevex.laboratorio.util.parsers.ProtocoloCampoImportacao;
import evtevex.util.StringUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Rotulo extends AbstractComponente implements ActionListener, KeyListener {       
    /**
     * Holds all display state; the font, color, opacity, alignment and text getters read back from
     * this label.
     */
    private JLabel rotulo;

    /**
     * Non-null exactly while editando is true; setEditando and setTexto set and clear both
     * together.
     */
    private JTextField edit;
    private boolean editando;
    private boolean autoDimen;
    private boolean resultadoRtf;

    public Rotulo() {
        rotulo = new JLabel("Rótulo");
        add(rotulo, null);
        rotulo.setHorizontalAlignment(SwingConstants.LEFT);
        rotulo.setForeground(getForeground());
        rotulo.setBackground(getBackground());
        rotulo.setFont(getFonte());
        editando = false;
        autoDimen = true;
        resultadoRtf = false;
        // The initial size is measured from the placeholder "Rótulo".
        dimensionar(rotulo.getText());
        atualizar();
    }

    public void copiarAtributosDe(Componente comp) {
        setAtualizar(false);
        super.copiarAtributosDe(comp);
        if (comp instanceof Rotulo) {
            Rotulo rot = (Rotulo) comp;
            // Copied first so the setFonte and setTexto calls below resize according to the
            // source's setting.
            setAutoDimensionar(rot.getAutoDimensionar());
            setCorDeFundo(rot.getCorDeFundo());
            setCorDaFonte(rot.getCorDaFonte());
            setFonte(rot.getFonte());
            setTexto(rot.getTexto());
            setOpaco(rot.getOpaco());
            setResultadoRtf(rot.getResultadoRtf());
        }
        setAtualizar(true);
    }

    public void copiarAtributosDe(String xml) {
        setAtualizar(false);
        setAutoDimensionar(StringUtil.getBoolean(StringUtil.getValor(xml, "autoDimensionar")));
        setCorDaFonte(StringUtil.getColor(xml, "corDaFonte"));
        setCorDeFundo(StringUtil.getColor(xml, "corDeFundo"));
        setFonte(StringUtil.getFonte(StringUtil.getValor(xml, "fonte")));
        setOpaco(StringUtil.getBoolean(StringUtil.getValor(xml, "opaco")));
        setTexto(StringUtil.getValor(xml, "texto"));
        setResultadoRtf(StringUtil.getBoolean(StringUtil.getValor(xml, "resultadoRtf")));
        super.copiarAtributosDe(xml);
        setAtualizar(true);
    }

    public void setAutoDimensionar(boolean auto) {
        if (autoDimen != auto) {
            autoDimen = auto;
            if (autoDimen) {
                // Switching auto on resizes immediately, measuring the field's text while editing.
                // Switching it off keeps the current size.
                dimensionar(edit != null ? edit.getText() : rotulo.getText());
                atualizar();
            }
        }
    }

    public boolean getAutoDimensionar() {
        return autoDimen;
    }
    
    public boolean getResultadoRtf () {        
        return resultadoRtf;
    }    

    public void setResultadoRtf(boolean resultadoRtf) {
        this.resultadoRtf = resultadoRtf;
    }     
    
    public Font getFonte() {
        return rotulo.getFont();
    }

    public void setFonte(Font fonte) {
        rotulo.setFont(fonte);
        // edit exists only while editando is true, so each mirror to the field is guarded.
        if (editando) {
            edit.setFont(fonte);
        }
        if (autoDimen) {
            dimensionar(getTexto());
            atualizar();
        }
    }

    public boolean editando() {
        return editando;
    }

    public List<Propriedade> getPropriedades() {
        List<Propriedade> list = super.getPropriedades();
        if (modoInterfaceamento() == false) {
            list.add(new Propriedade("texto", EditorTexto.class));
            list.add(new Propriedade("auto dimensionar", EditorBoolean.class));
            list.add(new Propriedade("fonte", EditorFont.class));
            list.add(new Propriedade("opaco", EditorBoolean.class));
            list.add(new Propriedade("cor de fundo", EditorColor.class));
            list.add(new Propriedade("cor da fonte", EditorColor.class));
            list.add(new Propriedade("alinhamento horizontal", EditorAlinhamentoHorizontal.class));
            list.add(new Propriedade("imprimir", EditorBoolean.class));
        }
        return list;
    }

    public void setCorDeFundo(Color cor) {
        rotulo.setBackground(cor);
        if (editando) {
            edit.setBackground(cor);
        }
    }

    public Color getCorDeFundo() {
        return rotulo.getBackground();
    }

    public void setCorDaFonte(Color cor) {
        rotulo.setForeground(cor);
        if (editando) {
            edit.setForeground(cor);
        }
    }

    public Color getCorDaFonte() {
        return rotulo.getForeground();
    }

    public int getAlinhamentoHorizontal() {
        return rotulo.getHorizontalAlignment();
    }

    public void setAlinhamentoHorizontal(int alinhamento) {
        rotulo.setHorizontalAlignment(alinhamento);
    }

    public void setEditando(boolean editar) {
        // Repeating the current state does nothing.
        if (editando != editar) {
            editando = editar;
            if (editando) {                
                edit = new JTextField(rotulo.getText());
                edit.setFont(rotulo.getFont());
                edit.setBackground(rotulo.getBackground());
                edit.setForeground(rotulo.getForeground());
                edit.setOpaque(rotulo.isOpaque());
                edit.setBorder(null);
                edit.addActionListener(this);
                edit.addKeyListener(this);
                edit.setBounds(getBounds());
                edit.setBounds(0, 0, getWidth(), getHeight());
                edit.setCaretColor(Color.red);
                edit.setHorizontalAlignment(rotulo.getHorizontalAlignment());
                edit.selectAll();
                // Index 0 puts the field on top of the label in the z-order.
                add(edit, 0);
                atualizar();
                edit.grabFocus();
                // The label is blanked so it does not show behind the field; the text lives in
                // edit until commit.
                rotulo.setText("");
                if (sel != null) {
                    // Selection is green while editing and blue again after commit.
                    sel.setCorSelecao(Color.green);
                }
            } else if (edit != null) {
                // editando is already false here, so setTexto skips its own removal branch and the
                // field is removed on the next lines.
                setTexto(edit.getText());
                remove(edit);
                edit = null;
                if (sel != null) {
                    sel.setCorSelecao(Color.blue);
                    sel.fireDadosAlterados();
                }
            }
        }
    }

    public void setTexto(String valor) {
        // valor must not be null. An empty value restores the "Rótulo" placeholder, so getTexto
        // then returns "Rótulo". CR and LF become spaces to keep one line, so "a\r\nb" becomes "a
        // b".
        if (valor.length() > 0) {
            String tmp = valor.replace('\r', ' ');
            tmp = tmp.replace('\n', ' ');
            rotulo.setText(limpaCdata(tmp));
            // Setting text from outside while editing discards the field without reading its
            // contents.
            if (editando) {
                remove(edit);
                edit = null;
                editando = false;
                if (sel != null) {
                    sel.setCorSelecao(Color.blue);
                }
            }
        } else {
            rotulo.setText("Rótulo");
        }
        if (autoDimen) {
            dimensionar(rotulo.getText());
            atualizar();
        }
    }

    public String getTexto() {
        return limpaCdata(rotulo.getText());
    }

    public boolean getOpaco() {
        return rotulo.isOpaque();
    }

    public void setOpaco(boolean opaco) {
        rotulo.setOpaque(opaco);
        if (editando) {
            edit.setOpaque(opaco);
        }
        // Calls the superclass refresh directly, skipping this class's re-bounding of the label.
        super.atualizar();
    }

    public boolean editavel() {
        return true;
    }

    public void atualizar() {
        // Keeps the label filling the whole component before the shared refresh.
        rotulo.setBounds(0, 0, getWidth(), getHeight());
        super.atualizar();
    }

    public void setDimensoes(int esquerda, int topo, int largura, int altura) {
        // In auto mode only the position is taken. A request of (10, 20, 200, 50) with text
        // measuring 43x18 ends up as (10, 20, 43, 18).
        if (autoDimen) {
            Dimension dim = getDimensoesTexto(edit != null ? edit.getText() : rotulo.getText());
            super.setDimensoes(esquerda, topo, dim.width, dim.height);
            if (sel != null) {
                sel.atualizarDimensoes();
            }
        } else {
            super.setDimensoes(esquerda, topo, largura, altura);
        }
    }

    public void actionPerformed(ActionEvent e) {
        setEditando(false);
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
        // Char 27 is Escape; it commits like Enter rather than cancelling.
        if (e.getKeyChar() == 27) {
            setEditando(false);
        } else if (autoDimen) {
            // Listeners run before the field inserts the typed character, so that character is
            // appended to predict the new width. Control characters such as Backspace measure the
            // current text, so the size lags one keystroke after a deletion.
            dimensionar(Character.isISOControl(e.getKeyChar()) ? edit.getText() : edit.getText()
                    + e.getKeyChar());
        }
    }

    private void dimensionar(String texto) {
        Dimension dim = getDimensoesTexto(texto);
        // Goes to the superclass directly because this class's setDimensoes would measure again
        // and ignore these values.
        super.setDimensoes(getX(), getY(), dim.width, dim.height);
        if (edit != null) {
            edit.setBounds(0, 0, getWidth(), getHeight());
        }
        if (sel != null) {
            sel.atualizarDimensoes();
        }
    }

    private Dimension getDimensoesTexto(String texto) {
        FontMetrics met = rotulo.getFontMetrics(rotulo.getFont());
        // Without font metrics the size is 0x0.
        if (met == null) {
            return new Dimension();
        }
        // Adds 3 px of padding to each axis: a text width of 40 and a font height of 15 give
        // 43x18.
        return new Dimension(met.stringWidth(texto) + 3, met.getHeight() + 3);
    }

    public String getAtributos() {
        StringBuilder bui = new StringBuilder(super.getAtributos());
        bui.append(StringUtil.getTag("autoDimensionar", String.valueOf(getAutoDimensionar())));
        bui.append(StringUtil.getTag("corDaFonte", String.valueOf(getCorDaFonte().getRGB())));
        bui.append(StringUtil.getTag("corDeFundo", String.valueOf(getCorDeFundo().getRGB())));
        bui.append(StringUtil.getTag("fonte", StringUtil.getFonteAtributos(getFonte())));
        bui.append(StringUtil.getTag("opaco", String.valueOf(getOpaco())));
        // The text is wrapped by preencheCData on save and passed through limpaCdata by setTexto
        // and getTexto on the way back.
        bui.append(StringUtil.getTag("texto", StringUtil.preencheCData(getTexto())));
        bui.append(StringUtil.getTag("resultadoRtf", String.valueOf(getResultadoRtf())));
        return bui.toString();
    }

    public void setAtributos(String atr) {
        setAtualizar(false);
        // Restored first so the font and text setters that follow resize only when it is on.
        setAutoDimensionar(StringUtil.getBoolean(StringUtil.getValor(atr, "autoDimensionar")));
        setCorDaFonte(StringUtil.getColor(atr, "corDaFonte"));
        setCorDeFundo(StringUtil.getColor(atr, "corDeFundo"));
        setFonte(StringUtil.getFonte(StringUtil.getValor(atr, "fonte")));
        setOpaco(StringUtil.getBoolean(StringUtil.getValor(atr, "opaco")));
        setTexto(StringUtil.getValor(atr, "texto"));
        setResultadoRtf(StringUtil.getBoolean(StringUtil.getValor(atr, "resultadoRtf")));
        super.setAtributos(atr);
        setAtualizar(true);
    }

    public String getNomeBase() {
        return "Rotulo";
    }

    public Component getComponenteDigitacao(boolean valor) {
        // This local shadows the rotulo field; every getter below still reads the field.
        TextoEstatico rotulo = new TextoEstatico();
        rotulo.setDono(this);
        rotulo.setName(getNome());
        rotulo.setDimensoes(getDimensoes());
        rotulo.setOpaque(getOpaco());
        rotulo.setBackground(getCorDeFundo());
        rotulo.setForeground(getCorDaFonte());
        rotulo.setText(getTexto());
        rotulo.setFont(getFonte());
        rotulo.setImprimir(getImprimir());
        rotulo.setHorizontalAlignment(getAlinhamentoHorizontal());
        rotulo.setProcessarTagsHTML(true);
        return rotulo;
    }
    
    @Override
    public Map<String, ProtocoloCampoImportacao> getMapCamposImportacao() {
        return mapCampoImportacao;
    }
}
