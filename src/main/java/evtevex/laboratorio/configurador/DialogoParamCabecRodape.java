/*
 * Builds a modal Swing dialog for editing report layout settings: page size and margins, spacing
 * between exams, image quality, separators, the summary and footer signature blocks, the summary
 * reference, a free area, lines in the exam body and an optional PDF mask. A caller gets an
 * instance from novaInstancia and loads values with the setters, loading signature fields before
 * signatures. The caller then shows the dialog, checks ok() and reads the getters. Most values
 * live only in the widgets; separate fields hold the fonts, the Base64 mask and the two signature
 * dimension objects. actionPerformed and the lambda listeners keep related checkboxes consistent
 * and enable or disable groups of controls.
 */
package evtevex.laboratorio.configurador;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.configurador.pagina.DialogoDimensoesAssinaturaDigital;
import evtevex.laboratorio.configurador.pagina.DimensoesAssinaturaDigitalDTO;
import evtevex.laboratorio.configurador.pagina.LinhasCorpo;
import evtevex.laboratorio.configurador.pagina.ParametrosAssinatura;
import evtevex.laboratorio.impressao.CampoAssinaturaLaudo;
import evtevex.util.CorComboBox;
import evtevex.util.DialogoCor;
import evtevex.util.DialogoFonte;
import evtevex.util.DocumentoLimite;
import evtevex.util.DocumentoMascara;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.SteppedComboBox;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.text.Document;

import org.apache.commons.codec.binary.Base64;

/**
 * actionPerformed tells controls apart by comparing the event source with the fields below, so any
 * control it handles must be kept in a field rather than a local variable.
 */
public class DialogoParamCabecRodape extends JDialog
        implements ActionListener, DisposeListener {

    /**
     * iniciar gives the page and margin fields a DocumentoMascara, and both the setters and the
     * getters cast getDocument() to that type, so these fields must keep that document.
     */
    private JTextField textAlturaPag = new JTextField();
    private JTextField textLarguraPag = new JTextField();
    private JTextField textEsquerda = new JTextField();
    private JTextField textDireita = new JTextField();
    private JTextField textSuperior = new JTextField();
    private JTextField textInferior = new JTextField();
    
    /**
     * When these heights are empty, the signature getters and the dimensions dialog read them as
     * 75.
     */
    private JTextField textAlturaSumario = new JTextField();
    private JTextField textAlturaRodape = new JTextField();
    
    /**
     * textPosicaoRodape is enabled only while the footer position combo is on its third entry, and
     * getAssinaturaRodape reads it only in that case.
     */
    private JTextField textDistancia = new JTextField();
    private JTextField textPosicaoRodape = new JTextField();
    
    private JCheckBox checkExibirSumario;
    private JCheckBox checkExibirRodapeExame;
    private JCheckBox checkAssinaturaSumario;
    private JCheckBox checkAssinaturaRodape;    
    private JCheckBox checkReferenciaSumario;
    /**
     * These two boxes are created here instead of through the factory used for the other
     * checkboxes. Their state is changed by the campo combo listeners, the signature checkbox
     * handling, the private setters and user clicks.
     */
    private JCheckBox checkImprimirAssinaturaEletronicaSumario = new JCheckBox("Imprimir assinatura eletrônica");
    private JCheckBox checkImprimirAssinaturaEletronicaRodape = new JCheckBox("Imprimir assinatura eletrônica");

    private JLabel labelMargemAssinaturaDigitalSumario = new JLabel("Margem Assinatura Digital:");
    private JLabel labelMargemAssinaturaDigitalRodape = new JLabel("Margem Assinatura Digital:");

    /**
     * getMargemAssinaturaDigital* parses these with Float.valueOf and reads empty text as 0.
     */
    private TTextField textMargemAssinaturaDigitalSumario = new TTextField(5, TTextField.DECIMAL);
    private TTextField textMargemAssinaturaDigitalRodape = new TTextField(5, TTextField.DECIMAL);

    /**
     * The campo combos start empty and are filled by setCamposAssinatura; when signatures are
     * loaded, selections are matched back by getIdParaXML.
     */
    private JComboBox comboCampoSumario;
    private SteppedComboBox comboCampoSumarioAssinatura;
    private JComboBox comboCampoRodape;
    private SteppedComboBox comboCampoRodapeAssinatura;
    private JComboBox comboAlinSumario;
    private JComboBox comboAlinReferenciaSumario;
    private JComboBox comboAlinRodape;
    private JComboBox comboQtdeSumario;
    private JComboBox comboQtdeRodape;
    private JComboBox comboPosSumario;
    private JComboBox comboPosRodape;
    private JComboBox comboTipoSumario;
    private JComboBox comboTipoRodape;
    private JButton buttonOk;
    private JButton buttonCancelar;
    private JComboBox comboQualidadeImagem;

    private JButton buttonConfigurarDimentsaoAssinaturasRodape;
    private JButton buttonConfigurarDimentsaoAssinaturasSumario;

    /**
     * The three separator combos offer these six choices; their getters return the selected choice
     * as text.
     */
    private String[] separadores = {",", ";", "/", "-", ".", "|"};
    
    private JComboBox comboSeparaCodigoExame = new JComboBox<>(separadores);
    private JComboBox comboSeparaSOA = new JComboBox<>(separadores);
    private JComboBox comboSeparaCOA = new JComboBox<>(separadores);
    
    private JButton buttonFonteReferencia;
    private JTextField textAlturaReferencia = new JTextField();
    private JTextField textPosicaoReferencia = new JTextField();
    /**
     * Stays null until setFonteReferencia is called or a font is confirmed in the font dialog; the
     * dialog is preloaded only when a font is already set.
     */
    private Font fonteReferencia = null;
    
    private JCheckBox checkIdentificadorReferencia;
    private JTextField textPosicaoXIdentificadorReferencia = new JTextField();
    private JTextField textPosicaoYIdentificadorReferencia = new JTextField();
    private Font    fonteIdentificadorReferencia = null;
    private JButton buttonFonteIdentificador;

    private JPanel  panelLinhasCorpo = new JPanel(new GridBagLayout());
    private JCheckBox checkLinhasCorpo;
    private JCheckBox checkAcompanharResultado;
    private TTextField textLinhaX = new TTextField();
    private JComboBox comboTipoLinhaX = new JComboBox<>(new String[]{"Fixo", "Intervalo"});
    private TTextField textLinhaY = new TTextField();
    private JComboBox comboTipoLinhaY = new JComboBox<>(new String[]{"Fixo", "Intervalo"});
    private CorComboBox comboCorLinha;
    private JButton buttonCorLinha;

    private JButton buttonMascara;
    private JMenuItem itemImportar = new JMenuItem("Importar PDF");
    private JMenuItem itemRemover  = new JMenuItem("Remover PDF");
    private JMenuItem itemVisualizar = new JMenuItem("Visualizar PDF");
    /**
     * Popup shown under buttonMascara; Remover and Visualizar are enabled only while mascaraPdf
     * holds text.
     */
    private JPopupMenu menu = new JPopupMenu();
    
    private AreaLivre areaLivre = new AreaLivre();
    
    /**
     * Formats numbers into the masked fields and parses them back, always with two fraction digits
     * and the default locale's symbols. For example, 2.5 becomes "2,50" where the locale uses a
     * comma.
     */
    private DecimalFormat parser = new DecimalFormat("0.00");
    
    /**
     * Set only when OK or Cancel closes the dialog, and true only for OK. It stays false if the
     * dialog is closed in any other way.
     */
    private boolean ok = false;
    private boolean isPermitirConfigurarMascaraPDF = false;
    /**
     * Base64 text of the imported PDF, or the empty string when there is none.
     */
    private String mascaraPdf = "";
    /**
     * Loaded by setAssinaturas and replaced only when the dimensions dialog is confirmed. The
     * getters pass them on unchanged, so they are null until signatures have been loaded.
     */
    private DimensoesAssinaturaDigitalDTO dimensoesAssinaturaDigitalSumario;
    private DimensoesAssinaturaDigitalDTO dimensoesAssinaturaDigitalRodape;

    /**
     * Returns null when the parent is neither a Frame nor a Dialog, null included, so callers must
     * check the result before use.
     */
    public static DialogoParamCabecRodape novaInstancia(Object pai, boolean isPermitirConfigurarMascaraPDF) {
        if (pai instanceof Frame) {
            return new DialogoParamCabecRodape((Frame) pai, isPermitirConfigurarMascaraPDF);
        } else if (pai instanceof Dialog) {
            return new DialogoParamCabecRodape((Dialog) pai, isPermitirConfigurarMascaraPDF);
        }
        return null;
    }

    /**
     * The dialog is modal. The flag is stored before iniciar runs because iniciar reads it to show
     * or hide the mask button.
     */
    public DialogoParamCabecRodape(Frame pai, boolean isPermitirConfigurarMascaraPDF) {
        super(pai, "Configuração de parâmetros de cabeçalho e rodapé", true);
        this.isPermitirConfigurarMascaraPDF = isPermitirConfigurarMascaraPDF;
        iniciar();
    }

    public DialogoParamCabecRodape(Dialog pai, boolean isPermitirConfigurarMascaraPDF) {
        super(pai, "Configuração de parâmetros de cabeçalho e rodapé", true);
        this.isPermitirConfigurarMascaraPDF = isPermitirConfigurarMascaraPDF;
        iniciar();
    }
    
    /**
     * Applies only when body lines are enabled. Both positions must be filled, and a position
     * typed as "Intervalo" may not contain a comma. For example, "3,5" is rejected under Intervalo
     * but accepted under Fixo, where commas list several positions.
     */
    private boolean validaCampos(){
        if (checkLinhasCorpo.isSelected()){
            if (Funcoes.textoVazio(textLinhaX.getText()) || Funcoes.textoVazio(textLinhaY.getText())) {
                Funcoes.mensagem(this, "As posições da coluna/linha devem ser informadas", JOptionPane.INFORMATION_MESSAGE);
                return false;
            } else if (comboTipoLinhaX.getSelectedItem().toString().equalsIgnoreCase("Intervalo") && textLinhaX.getText().indexOf(",") > -1){
                Funcoes.mensagem(this, "A posição da linha X só pode ter um intervalo", JOptionPane.INFORMATION_MESSAGE);
                return false;
            } else if (comboTipoLinhaY.getSelectedItem().toString().equalsIgnoreCase("Intervalo") && textLinhaY.getText().indexOf(",") > -1){
                Funcoes.mensagem(this, "A posição da linha Y só pode ter um intervalo", JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
        }
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        // OK and Cancel both go through validaCampos, so while the body-line settings are invalid
        // neither button closes the dialog, and ok changes only when the dialog actually closes.
        if (o == buttonOk || o == buttonCancelar) {

            if (validaCampos()){
                ok = o == buttonOk;
                dispose();
            }
        } else if (o == checkExibirSumario || o == checkAssinaturaSumario 
                || o == checkAssinaturaRodape || o == checkReferenciaSumario) {
            
            // Summary signature and summary reference exclude each other, and each one needs
            // Sumário ticked. Unticking Sumário clears both. Ticking Referência while Assinatura
            // is ticked clears Assinatura and ticks Sumário.
            if (o == checkExibirSumario && !checkExibirSumario.isSelected()) {
                checkAssinaturaSumario.setSelected(false);
                checkReferenciaSumario.setSelected(false);
            } else if (o == checkAssinaturaSumario && checkAssinaturaSumario.isSelected()) {
                checkExibirSumario.setSelected(true);
                checkReferenciaSumario.setSelected(false);
                // Campo indices 5 and 6 turn on electronic signature printing, the same rule the
                // comboCampoSumario listener applies. With fewer than seven fields loaded this
                // never happens.
                if (comboCampoSumario.getSelectedIndex() == 5 || comboCampoSumario.getSelectedIndex() == 6) {
                    checkImprimirAssinaturaEletronicaSumario.setSelected(true);
                }
            } else if (o == checkAssinaturaSumario && !checkAssinaturaSumario.isSelected()) {
                checkImprimirAssinaturaEletronicaSumario.setSelected(false);
            } else if (o == checkReferenciaSumario && checkReferenciaSumario.isSelected()) {
                checkExibirSumario.setSelected(true);
                checkAssinaturaSumario.setSelected(false);
            }

            // The coupling above can change several checkboxes at once, so the enabled state of
            // the panels is recomputed afterwards.
            habilitarDesabilitar();
        } else if (o == checkLinhasCorpo) {
            habilitarLinhasCorpo();
        } else if (o == checkIdentificadorReferencia){
            habilitarDesabilitar();
        } else if (o == buttonFonteReferencia) {
            // The font dialog is modal, so setVisible blocks until it closes; the chosen font is
            // kept only if the dialog reports ok.
            DialogoFonte df = new DialogoFonte(this, "Configuração de Fonte", true);
            if (fonteReferencia != null) {
                df.setFonte(fonteReferencia);
            }

            df.setVisible(true);

            if (df.ok()) {
                fonteReferencia = df.getFonte();
            }
        } else if (o == buttonCorLinha){
            // novaInstancia can return null, and then the click does nothing. A confirmed colour
            // becomes both the custom colour and the selection, with the action command changed to
            // "cancelado" for those two calls and to "ok" after them.
            DialogoCor dc = DialogoCor.novaInstancia(this, "Configuração de Cor");
            if (dc != null) {
                dc.setCor(comboCorLinha.getCorSelecionada());
                dc.setVisible(true);
                if (dc.ok()){
                    comboCorLinha.setActionCommand("cancelado");
                    comboCorLinha.setCorPersonalizada(dc.getCor());
                    comboCorLinha.setCorSelecionada(dc.getCor());
                    comboCorLinha.setActionCommand("ok");
                }
            }
        } else if (o == buttonFonteIdentificador){
            DialogoFonte df = new DialogoFonte(this, "Configuração de Fonte", true);
            if (fonteIdentificadorReferencia != null) {
                df.setFonte(fonteIdentificadorReferencia);
            }

            df.setVisible(true);

            if (df.ok()) {
                fonteIdentificadorReferencia = df.getFonte();
            }
        }
    }
    
    /**
     * checkLinhasCorpo itself stays enabled, so the user can always turn the line controls back
     * on.
     */
    private void habilitarLinhasCorpo(){
        boolean b = checkLinhasCorpo.isSelected();
        textLinhaX.setEnabled(b);
        textLinhaY.setEnabled(b);
        comboTipoLinhaX.setEnabled(b);
        comboTipoLinhaY.setEnabled(b);
        comboCorLinha.setEnabled(b);
        buttonCorLinha.setEnabled(b);
        checkAcompanharResultado.setEnabled(b);
    }

    /**
     * Does nothing unless tamanho has exactly 2 entries, width then height, and margens has
     * exactly 4, in the order left, right, top, bottom. For example, {21.0, 29.7} puts "21,00" in
     * the width field in a comma locale. Any failure is reported through ErrorLogger.
     */
    public void setAtributosPagina(double[] tamanho, double[] margens) {
        if (tamanho != null && tamanho.length == 2 && margens != null && margens.length == 4) {
            try {
                ((DocumentoMascara) textLarguraPag.getDocument()).setValor(parser.format(tamanho[0]));
                ((DocumentoMascara) textAlturaPag.getDocument()).setValor(parser.format(tamanho[1]));

                ((DocumentoMascara) textEsquerda.getDocument()).setValor(parser.format(margens[0]));
                ((DocumentoMascara) textDireita.getDocument()).setValor(parser.format(margens[1]));
                ((DocumentoMascara) textSuperior.getDocument()).setValor(parser.format(margens[2]));
                ((DocumentoMascara) textInferior.getDocument()).setValor(parser.format(margens[3]));
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "DialogoParamCabecRodape: 160");
            }           
        }
    }

    /**
     * Retorna o tamanho da página (largura e altura)
     */
    public double[] getTamanhoPagina() {
        // If parsing or the document cast fails, the error is shown and {0, 0} is returned instead
        // of a partial array.
        try {
            return new double[]{
                parser.parse(((DocumentoMascara) textLarguraPag.getDocument()).getValor()).doubleValue(),
                parser.parse(((DocumentoMascara) textAlturaPag.getDocument()).getValor()).doubleValue()
            };
        } catch(Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "DialogoParamCabecRodape: 139");
        }
        
        return new double[] {0d, 0d};
    }

    /**
     * The combos are not editable, so each separator getter returns one of the six choices in
     * separadores. The quality getter returns one of "10" to "100".
     */
    public String getSeparadorExame() {
        return comboSeparaCodigoExame.getSelectedItem().toString();
    }
    public String getQualidadeImagem() {
        return comboQualidadeImagem.getSelectedItem().toString();
    }
    public String getSeparadorSOA() {
        return comboSeparaSOA.getSelectedItem().toString();
    }
    public String getSeparadorCOA() {
        return comboSeparaCOA.getSelectedItem().toString();
    }

    public void setDistanciaEntreExames(float distancia) {
        ((DocumentoMascara) textDistancia.getDocument()).setValor(parser.format(distancia));
    }

    /**
     * Reads the masked value, not the raw text, and returns 0 after reporting a parse failure.
     */
    public float getDistanciaEntreExames() {
        try {
            return parser.parse(((DocumentoMascara) textDistancia.getDocument()).getValor()).floatValue();
        } catch(ParseException e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "DialogoParamCabecRodape: 162");
        }
        return 0f;
    }

    public Font getFonteReferencia() {
        return fonteReferencia;
    }

    public void setFonteReferencia(Font fonte) {
        fonteReferencia = fonte;
    }

    /**
     * Each setter ignores null. On these non-editable combos a value outside the list leaves the
     * current selection in place.
     */
    public void setSeparadorExame(String s) {
        if (s != null) {
            comboSeparaCodigoExame.setSelectedItem(s);
        }
    }
    public void setQualidadeImagem(String s) {
        if (s != null) {
            comboQualidadeImagem.setSelectedItem(s);
        }
    }
    public void setSeparadorSOA(String s) {
        if (s != null) {
            comboSeparaSOA.setSelectedItem(s);
        }
    }
    public void setSeparadorCOA(String s) {
        if (s != null) {
            comboSeparaCOA.setSelectedItem(s);
        }
    }

    /**
     * A null array leaves all four combos as they are. Otherwise they are cleared first, so
     * repeated calls replace the items instead of adding to them. For example, seven fields give
     * seven items in each campo combo and four, indices 1 to 4, in each electronic signature
     * combo.
     */
    public void setCamposAssinatura(CampoAssinaturaLaudo[] campos) {
        if (campos != null) {
            comboCampoSumario.removeAllItems();
            comboCampoRodape.removeAllItems();
            comboCampoSumarioAssinatura.removeAllItems();
            comboCampoRodapeAssinatura.removeAllItems();
            for (int i = 0; i < campos.length; i++) {
                comboCampoSumario.addItem(campos[i]);
                comboCampoRodape.addItem(campos[i]);
                
                //Assinatura eletrônica usa apenas os campos de índice 1 a 4
                if (i > 0 && i < 5){
                    comboCampoSumarioAssinatura.addItem(campos[i]);
                    comboCampoRodapeAssinatura.addItem(campos[i]);
                }
            }
        }
    }

    /**
     * Acts only when both objects are present. It must come after setCamposAssinatura, because
     * campo selections are found by searching the items already in the combos. Afterwards the
     * footer position field and the panels are re-enabled to match the loaded values.
     */
    public void setAssinaturas(ParametrosAssinatura sumario, ParametrosAssinatura rodape) {
        if (sumario != null && rodape != null) {
            try {
                this.setAssinaturaSumario(sumario);
                this.setAssinaturaRodape(rodape);
                mostrarCampoPosicao();
                habilitarDesabilitar();
            } catch(Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "DialogoParamCabecRodape");
            }
        }
    }

    private void setAssinaturaSumario(ParametrosAssinatura sumario) {
        checkAssinaturaSumario.setSelected(sumario.exibir());
        checkReferenciaSumario.setSelected(sumario.exibirReferencia());
        // Quantities outside 1 to 10 have no matching item, so the combo keeps its previous
        // selection.
        comboQtdeSumario.setSelectedItem(String.valueOf(sumario.getQuantidade()));
        comboAlinSumario.setSelectedIndex(this.getIndiceAlinhamentoAssinatura(sumario.getAlinhamento()));
        textAlturaSumario.setText(String.valueOf(sumario.getAltura()));
        // Stored position 1 selects Topo and any other value selects Base; getAssinaturaSumario
        // maps them back to 1 and 3.
        comboPosSumario.setSelectedIndex(sumario.getPosicao() == 1 ? 0 : 1);
        comboTipoSumario.setSelectedIndex(this.getIndiceTipoAssinatura(sumario.getTipo()));

        // Matching compares getIdParaXML ignoring case. If no item matches, the previous selection
        // stays.
        for(int i = 0; i < comboCampoSumario.getItemCount(); i++) {
            if (comboCampoSumario.getItemAt(i) instanceof CampoAssinaturaLaudo && 
                   ((CampoAssinaturaLaudo) comboCampoSumario.getItemAt(i)).getIdParaXML().equalsIgnoreCase(sumario.getCampoBanco().getIdParaXML())) {
                comboCampoSumario.setSelectedIndex(i);
                break;
            }
        }

        // Only ids of fields 1 to 4 can match here, because only those were added to the
        // electronic signature combos.
        for(int i = 0; i < comboCampoSumarioAssinatura.getItemCount(); i++) {
            if (comboCampoSumarioAssinatura.getItemAt(i) instanceof CampoAssinaturaLaudo && 
                   ((CampoAssinaturaLaudo) comboCampoSumarioAssinatura.getItemAt(i)).getIdParaXML().equalsIgnoreCase(sumario.getAssinaturaEletronica().getIdParaXML())) {
                comboCampoSumarioAssinatura.setSelectedIndex(i);
                break;
            }
        }
        for(int i = 0; i < comboCampoRodapeAssinatura.getItemCount(); i++) {
            if (comboCampoRodapeAssinatura.getItemAt(i) instanceof CampoAssinaturaLaudo && 
                   ((CampoAssinaturaLaudo) comboCampoRodapeAssinatura.getItemAt(i)).getIdParaXML().equalsIgnoreCase(sumario.getAssinaturaEletronica().getIdParaXML())) {
                comboCampoRodapeAssinatura.setSelectedIndex(i);
                break;
            }
        }
        // The campo selection above fired the comboCampoSumario listener, which derived the print
        // box from the index; setting the stored flag after it makes the saved value win.
        setMargemAssinaturaDigitalSumario(sumario.getMargemAssinaturaDigital());
        boolean imprimeAssinaturaEletronica = sumario.isImprimirAssinaturaEletronica();
        setImprimirAssinaturaEletronicaSumario(imprimeAssinaturaEletronica);
        dimensoesAssinaturaDigitalSumario = sumario.getDimensoesAssinaturaDigital();
    }

    private void setAssinaturaRodape(ParametrosAssinatura rodape) {
        checkAssinaturaRodape.setSelected(rodape.exibir());
        comboQtdeRodape.setSelectedItem(String.valueOf(rodape.getQuantidade()));
        comboAlinRodape.setSelectedIndex(this.getIndiceAlinhamentoAssinatura(rodape.getAlinhamento()));
        textAlturaRodape.setText(String.valueOf(rodape.getAltura()));
        // Position 1 selects index 0, position 3 selects index 1 and any other value selects index
        // 2 (Absoluto). For example, 11 becomes index 2.
        int posicaoAux = rodape.getPosicao() == 3 ? 1 : 2;
        comboPosRodape.setSelectedIndex(rodape.getPosicao() == 1 ? 0 : posicaoAux);
        // Setting the type always fires the type listener, which rebuilds the position list with
        // adicionaPosicaoRodape. With type Externo the list has only two entries, so a stored
        // index 2 falls back to Topo.
        comboTipoRodape.setSelectedIndex(this.getIndiceTipoAssinatura(rodape.getTipo()));

        // The text is filled whatever the position; whether the field is editable depends only on
        // the position combo.
        textPosicaoRodape.setText(String.valueOf(rodape.getPosicaoAbsoluto()));

        for(int i = 0; i < comboCampoRodape.getItemCount(); i++) {
            if (comboCampoRodape.getItemAt(i) instanceof CampoAssinaturaLaudo && 
                   ((CampoAssinaturaLaudo) comboCampoRodape.getItemAt(i)).getIdParaXML().equalsIgnoreCase(rodape.getCampoBanco().getIdParaXML())) {
                comboCampoRodape.setSelectedIndex(i);
                break;
            }
        }

              for(int i = 0; i < comboCampoRodapeAssinatura.getItemCount(); i++) {
            if (comboCampoRodapeAssinatura.getItemAt(i) instanceof CampoAssinaturaLaudo && 
                   ((CampoAssinaturaLaudo) comboCampoRodapeAssinatura.getItemAt(i)).getIdParaXML().equalsIgnoreCase(rodape.getAssinaturaEletronica().getIdParaXML())) {
                comboCampoRodapeAssinatura.setSelectedIndex(i);
                break;                                                                 
            }
        }

        // Set after the campo selection for the same reason as in the summary: the campo listener
        // has already overwritten the print box.
        this.setImprimirAssinaturaEletronicaRodape(rodape.isImprimirAssinaturaEletronica());
        this.setMargemAssinaturaDigitalRodape(rodape.getMargemAssinaturaDigital());
        dimensoesAssinaturaDigitalRodape = rodape.getDimensoesAssinaturaDigital();
    }

    /**
     * Maps a stored alignment code to a combo index: 2 gives 0 (Esquerda), 0 gives 1
     * (Centralizado) and any other code, such as 4, gives 2 (Direita). The signature getters
     * invert this mapping.
     */
    private int getIndiceAlinhamentoAssinatura(int alinhamento) {
        int alinhamentoAux = alinhamento == 0 ? 1 : 2;
        return alinhamento == 2 ? 0 : alinhamentoAux;
    }

    /**
     * Type 0 selects Interno; any other type selects Externo and reads back as 1.
     */
    private int getIndiceTipoAssinatura(int tipo) {
        return tipo == 0 ? 0 : 1;
    }

    public void setExibirSumario(boolean exibir) {
        checkExibirSumario.setSelected(exibir);
    }

    public void setExibirRodapeExame(boolean exibir) {
        checkExibirRodapeExame.setSelected(exibir);
    }

    public boolean exibirSumario() {
        return this.checkExibirSumario.isSelected();
    }

    public boolean isExibirRodapeExame() {
        return this.checkExibirRodapeExame.isSelected();
    }

    /**
     * Index 0 returns 2, index 1 returns 0 and index 2 returns 4, the same codes used for
     * signature alignment.
     */
    public int getAlinhamentoReferenciaSumario() {
        return this.comboAlinReferenciaSumario.getSelectedIndex() == 0 ? 2 : 
                    (this.comboAlinReferenciaSumario.getSelectedIndex() == 1 ? 0 : 4);
    }

    /**
     * Codes other than 2 and 0 select Direita, so they are read back as 4.
     */
    public void setAlinhamentoReferenciaSumario(int alinha) {
        this.comboAlinReferenciaSumario.setSelectedIndex(alinha == 2 ? 0 : (alinha == 0 ? 1 : 2));
    }

    /**
     * Empty or unparseable text gives 0 without any message, and intValue drops any fraction.
     */
    public int getAlturaReferenciaSumario() {
        int retorno = 0;
        try {
            retorno = this.parser.parse(this.textAlturaReferencia.getText()).intValue();
        } catch(ParseException e) {}
        return retorno;
    }

    public void setAlturaReferenciaSumario(int h) {
        this.textAlturaReferencia.setText(String.valueOf(h));
    }

    /**
     * Behaves like the height getter: a parse failure returns 0 silently.
     */
    public int getPosicaoReferenciaSumario() {
        try {
            return this.parser.parse(this.textPosicaoReferencia.getText()).intValue();
        } catch(ParseException e) {
            return 0;
        }
    }

    public void setPosicaoReferenciaSumario(int h) {
        this.textPosicaoReferencia.setText(String.valueOf(h));
    }

    /**
     * Returns the margins in the same order setAtributosPagina takes them: left, right, top,
     * bottom. Any failure is reported and four zeros are returned.
     */
    public double[] getMargens() {
        try {
            return new double[] {
                parser.parse(((DocumentoMascara) textEsquerda.getDocument()).getValor()).doubleValue(),
                parser.parse(((DocumentoMascara) textDireita.getDocument()).getValor()).doubleValue(),
                parser.parse(((DocumentoMascara) textSuperior.getDocument()).getValor()).doubleValue(),
                parser.parse(((DocumentoMascara) textInferior.getDocument()).getValor()).doubleValue()
            };
        } catch(Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "DialogoParamCabecRodape: 197");
        }
        return new double[]{0d, 0d, 0d, 0d};
    }

    /**
     * Starts from a clean instance and fills it step by step. If a step throws, for example
     * Integer.parseInt on a height that is not a number, the error is shown, the remaining setters
     * are skipped and the partly filled object is still returned. An empty quantity becomes 5 and
     * an empty height becomes 75.
     */
    public ParametrosAssinatura getAssinaturaSumario() {
        ParametrosAssinatura parametrosAssinaturaSumario = ParametrosAssinatura.novaInstanciaLimpa();
        try {
            parametrosAssinaturaSumario.setCampoBanco((CampoAssinaturaLaudo) comboCampoSumario.getSelectedItem());
            CampoAssinaturaLaudo campoSelecionado =  (CampoAssinaturaLaudo)  comboCampoSumarioAssinatura.getSelectedItem();
            parametrosAssinaturaSumario.setAssinaturaEletronica(campoSelecionado);
            String tmp = (String) comboQtdeSumario.getSelectedItem();
            parametrosAssinaturaSumario.setQuantidade(Funcoes.textoVazio(tmp) ? 5 : Integer.parseInt(tmp));
            // Inverse of getIndiceAlinhamentoAssinatura: Esquerda gives 2, Centralizado gives 0
            // and Direita gives 4.
            int alinhamentoAux = comboAlinSumario.getSelectedIndex() == 1 ? 0 : 4;
            parametrosAssinaturaSumario.setAlinhamento(comboAlinSumario.getSelectedIndex() == 0 ? 2 : alinhamentoAux);
            tmp = textAlturaSumario.getText();
            parametrosAssinaturaSumario.setAltura(tmp.length() > 0 ? Integer.parseInt(tmp) : 75);
            // Topo is stored as 1 and Base as 3.
            parametrosAssinaturaSumario.setPosicao(comboPosSumario.getSelectedIndex() == 0 ? 1 : 3);
            parametrosAssinaturaSumario.setTipo(comboTipoSumario.getSelectedIndex() == 0 ? 0 : 1);
            parametrosAssinaturaSumario.setExibir(checkAssinaturaSumario.isSelected());
            parametrosAssinaturaSumario.setExibirReferencia(checkReferenciaSumario.isSelected());
            parametrosAssinaturaSumario.setImprimirAssinaturaEletronica(this.getImprimirAssinaturaEletronicaSumario());
            parametrosAssinaturaSumario.setMargemAssinaturaDigital(getMargemAssinaturaDigitalSumario());
            parametrosAssinaturaSumario.setDimensoesAssinaturaDigital(dimensoesAssinaturaDigitalSumario);
        } catch(Exception e) {
             ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "DialogoParamCabecRodape: 285");
        }
        return parametrosAssinaturaSumario;
    }

    /**
     * Follows the same step-by-step rules as getAssinaturaSumario, including the defaults of 5 and
     * 75 and the partly filled result after a failure.
     */
    public ParametrosAssinatura getAssinaturaRodape() {
        ParametrosAssinatura parametrosAssinaturaRodape = ParametrosAssinatura.novaInstanciaLimpa();
        try {
            parametrosAssinaturaRodape.setCampoBanco((CampoAssinaturaLaudo) comboCampoRodape.getSelectedItem());
            CampoAssinaturaLaudo campoSelecionado = (CampoAssinaturaLaudo) comboCampoRodapeAssinatura.getSelectedItem();
            parametrosAssinaturaRodape.setAssinaturaEletronica(campoSelecionado);
            String tmp = (String) comboQtdeRodape.getSelectedItem();
            parametrosAssinaturaRodape.setQuantidade(Funcoes.textoVazio(tmp) ? 5 : Integer.parseInt(tmp));
            int alinhamentoAux = comboAlinRodape.getSelectedIndex() == 1 ? 0 : 4;
            parametrosAssinaturaRodape.setAlinhamento(comboAlinRodape.getSelectedIndex() == 0 ? 2 : alinhamentoAux);
            parametrosAssinaturaRodape.setAltura((tmp = textAlturaRodape.getText()).length() > 0 ? Integer.parseInt(tmp) : 75);
            // Topo is stored as 1, Base as 3 and Absoluto as 11.
            int posicaoAux = comboPosRodape.getSelectedIndex() == 1 ? 3 : 11;
            parametrosAssinaturaRodape.setPosicao(comboPosRodape.getSelectedIndex() == 0 ? 1 : posicaoAux);
            parametrosAssinaturaRodape.setTipo(comboTipoRodape.getSelectedIndex() == 0 ? 0 : 1);
            // The absolute position is kept only when Absoluto is selected and the text is
            // numeric. For example, Absoluto with "120" gives 120, while Base with "120" gives 0.
            parametrosAssinaturaRodape.setPosicaoAbsoluto(comboPosRodape.getSelectedIndex() == 2 && 
                                                        Funcoes.isNumeric(this.textPosicaoRodape.getText()) ? 
                                                                Integer.parseInt(this.textPosicaoRodape.getText()) : 0);

            parametrosAssinaturaRodape.setExibir(checkAssinaturaRodape.isSelected());

            parametrosAssinaturaRodape.setImprimirAssinaturaEletronica(this.getImprimirAssinaturaEletronicaRodape());
            parametrosAssinaturaRodape.setMargemAssinaturaDigital(getMargemAssinaturaDigitalRodape());
            parametrosAssinaturaRodape.setDimensoesAssinaturaDigital(dimensoesAssinaturaDigitalRodape);
            
        } catch(Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "DialogoParamCabecRodape: 308");
        }
        return parametrosAssinaturaRodape;
    }

    public String getParametrosAreaLivre() {
        return this.areaLivre.getXML();
    }

    /**
     * Passes the XML to the free area only when StringUtil.getValor finds non-empty text for
     * "arealivre"; otherwise the free area keeps its current settings.
     */
    public void setParametrosAreaLivre(String xml) {
        if (xml != null && StringUtil.getValor(xml, "arealivre") != null 
                        && !Funcoes.textoVazio(StringUtil.getValor(xml, "arealivre"))) {
            this.areaLivre.setXML(xml);
        }
    }
    
    /**
     * Empty XML changes nothing, not even the enabled state. When the parsed settings are
     * disabled, only the checkbox is updated and the other line controls keep their current
     * values.
     */
    public void setParametrosLinhasCorpo(String xml){
        if (!Funcoes.textoVazio(xml)){
            LinhasCorpo lc = new LinhasCorpo();
            lc.parseXML(xml);
            checkLinhasCorpo.setSelected(lc.isHabilitar());
            if (lc.isHabilitar()){
                if (lc.getCor() != null) {
                    comboCorLinha.setCorSelecionada(lc.getCor());
                }
                textLinhaX.setText(lc.getLinhasX());
                textLinhaY.setText(lc.getLinhasY());
                comboTipoLinhaX.setSelectedItem(lc.getTipoLinhaX());
                comboTipoLinhaY.setSelectedItem(lc.getTipoLinhaY());
                checkAcompanharResultado.setSelected(lc.isAcompanharResultado());
            }
            
            habilitarLinhasCorpo();
        }
    }

    /**
     * Always built from the current widgets, so with the lines disabled the XML still carries the
     * positions and colour along with habilitar false.
     */
    public String getParametrosLinhasCorpo(){
        LinhasCorpo lc = new LinhasCorpo();
        lc.setHabilitar(checkLinhasCorpo.isSelected());
        lc.setCor(comboCorLinha.getCorSelecionada());
        lc.setLinhasX(textLinhaX.getText());
        lc.setLinhasY(textLinhaY.getText());
        lc.setTipoLinhaX(comboTipoLinhaX.getSelectedItem().toString());
        lc.setTipoLinhaY(comboTipoLinhaY.getSelectedItem().toString());
        lc.setAcompanharResultado(checkAcompanharResultado.isSelected());
        return lc.getXML(); 
    }

    public boolean ok() {
        return this.ok;
    }

    /**
     * Each call enables or disables every control in the container holding the given combo. These
     * containers are the signature panels, the flow panels with the electronic signature combos,
     * the reference panel and the panel holding the footer position combo and its field.
     */
    private void habilitarDesabilitar() {
        ScreenUtil.habilitarDesabilitarComponentes(comboCampoSumario.getParent(), checkAssinaturaSumario.isSelected());
        ScreenUtil.habilitarDesabilitarComponentes(comboCampoRodape.getParent(), checkAssinaturaRodape.isSelected());
        ScreenUtil.habilitarDesabilitarComponentes(comboCampoSumarioAssinatura.getParent(), checkAssinaturaSumario.isSelected());
        ScreenUtil.habilitarDesabilitarComponentes(comboCampoRodapeAssinatura.getParent(), checkAssinaturaRodape.isSelected());
        ScreenUtil.habilitarDesabilitarComponentes(comboAlinReferenciaSumario.getParent(), checkReferenciaSumario.isSelected());
        ScreenUtil.habilitarDesabilitarComponentes(comboPosRodape.getParent(), checkAssinaturaRodape.isSelected());
        // These three controls sit in the reference panel that the line above switched as a whole,
        // so they are narrowed afterwards to need both the reference and the identifier boxes
        // ticked.
        this.textPosicaoXIdentificadorReferencia.setEnabled(checkReferenciaSumario.isSelected() && checkIdentificadorReferencia.isSelected());
        this.textPosicaoYIdentificadorReferencia.setEnabled(checkReferenciaSumario.isSelected() && checkIdentificadorReferencia.isSelected());
        this.buttonFonteIdentificador.setEnabled(checkReferenciaSumario.isSelected() && checkIdentificadorReferencia.isSelected());
    }

    /**
     * Index 2 is Absoluto, the only choice that uses a typed position.
     */
    private void mostrarCampoPosicao() {
        this.textPosicaoRodape.setEnabled(comboPosRodape.getSelectedIndex() == 2);
    }

    /**
     * Absoluto is offered only for type Interno. The previous index is kept when it still exists;
     * otherwise the selection returns to Topo. For example, switching to Externo while Absoluto is
     * selected leaves only two entries, so index 2 becomes 0.
     */
    private void adicionaPosicaoRodape() {
        int posicaoAtual = comboPosRodape.getSelectedIndex();
        comboPosRodape.removeAllItems();
        comboPosRodape.addItem("Topo");
        comboPosRodape.addItem("Base");

        if (comboTipoRodape.getSelectedIndex() == 0) {
            comboPosRodape.addItem("Absoluto");
        }

        if (posicaoAtual < comboPosRodape.getItemCount()) {
            comboPosRodape.setSelectedIndex(posicaoAtual);
        } else {
            comboPosRodape.setSelectedIndex(0);
        }
    }

    /**
     * Creates every component first, lays them out, then attaches the lambda listeners and sets
     * the initial enabled states, and finally sizes and centres the dialog.
     */
    private void iniciar() {
        JPanel panel;
        JPanel aux;
        GridBagConstraints cons = new GridBagConstraints();
        GridBagConstraints consAux = new GridBagConstraints();

        this.setResizable(false);

        this.checkExibirSumario = ComponenteFactory.novoJCheckBox("Sumário", this);
        this.checkExibirRodapeExame = ComponenteFactory.novoJCheckBox("Rodapé Exame", this);
        this.checkAssinaturaSumario = ComponenteFactory.novoJCheckBox("Assinatura Sumário", this);
        this.checkAssinaturaRodape = ComponenteFactory.novoJCheckBox("Assinatura Rodapé", this);
        this.checkReferenciaSumario = ComponenteFactory.novoJCheckBox("Referência Sumário", this);

        // The campo combos get no items here; setCamposAssinatura fills them later.
        this.comboCampoSumario = ComponenteFactory.novoJComboBox(null, new Dimension(250, 20));
        this.comboCampoSumarioAssinatura = new SteppedComboBox(180);
        this.comboCampoRodape = ComponenteFactory.novoJComboBox(null, new Dimension(250, 20));
        this.comboCampoRodapeAssinatura = new SteppedComboBox(180);
        this.comboAlinSumario = ComponenteFactory.novoJComboBox(new String[] { "Esquerda", "Centralizado", "Direita" }, new Dimension(150, 20));
        this.comboAlinReferenciaSumario = ComponenteFactory.novoJComboBox(new String[] { "Esquerda", "Centralizado", "Direita" }, new Dimension(150, 20));
        this.comboAlinRodape = ComponenteFactory.novoJComboBox(new String[] { "Esquerda", "Centralizado", "Direita" }, new Dimension(150, 20));
        this.comboQtdeSumario = ComponenteFactory.novoJComboBox(new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" }, new Dimension(45, 20));
        this.comboQtdeRodape = ComponenteFactory.novoJComboBox(new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" }, new Dimension(45, 20));
        this.comboPosSumario = ComponenteFactory.novoJComboBox(new String[] { "Topo", "Base" }, new Dimension(80, 20));
        this.comboPosRodape = ComponenteFactory.novoJComboBox(new String[] { "Topo", "Base", "Absoluto" }, new Dimension(85, 20));
        this.comboTipoSumario = ComponenteFactory.novoJComboBox(new String[] { "Interno", "Externo" }, new Dimension(80, 20));
        this.comboTipoRodape = ComponenteFactory.novoJComboBox(new String[] { "Interno", "Externo" }, new Dimension(90, 20));

        this.buttonOk = ComponenteFactory.novoJButton("OK", 'O', this);
        this.buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);

        this.comboQualidadeImagem = ComponenteFactory.novoJComboBox(
                new String[]{"10", "20", "30", "40", "50", "60", "70", "80", "90", "100"}, new Dimension(45, 20));
        this.buttonConfigurarDimentsaoAssinaturasRodape = ComponenteFactory.novoJButton(
                "...", this, new Dimension(20, 20), new Dimension(20, 20));
        this.buttonConfigurarDimentsaoAssinaturasSumario = ComponenteFactory.novoJButton(
                "...", this, new Dimension(20, 20), new Dimension(20, 20));

        this.buttonFonteReferencia = ComponenteFactory.novoJButton("Fonte", this);

        this.buttonFonteIdentificador = ComponenteFactory.novoJButton("Fonte", this);
        
        this.checkLinhasCorpo = ComponenteFactory.novoJCheckBox("Criar linhas no corpo do exame", this);
        this.checkAcompanharResultado = ComponenteFactory.novoJCheckBox("Acompanhar altura do resultado", null);
        
        this.comboCorLinha = new CorComboBox();
        this.buttonCorLinha = ComponenteFactory.novoJButton("...", this, new Dimension(20, 20), new Dimension(20, 20));

        buttonMascara = ComponenteFactory.novoJButton("Máscara", this);

        this.checkIdentificadorReferencia = ComponenteFactory.novoJCheckBox("Identificar referência no corpo do exame", this);
        getContentPane().setLayout(new BorderLayout());

        // The bottom strip holds the mask button, a filler, OK and Cancel. The mask button stays
        // in the layout but is hidden unless the constructor flag allows it.
        panel = new JPanel(new GridBagLayout());
        getContentPane().add(panel, BorderLayout.SOUTH);

        GridBagConstraints consBtn = new GridBagConstraints();
        buttonMascara.setVisible(isPermitirConfigurarMascaraPDF);
        consBtn.fill = GridBagConstraints.BOTH;
        consBtn.gridx = 0;
        consBtn.insets = new Insets(1, 3, 3, 3);
        consBtn.gridwidth = 1;
        consBtn.gridheight = 1;
        consBtn.weightx = 0;
        consBtn.weighty = 0;
        panel.add(buttonMascara, consBtn);
        consBtn.gridx++;
        // The filler is the only cell with horizontal weight, so it takes the spare width and
        // pushes OK and Cancel to the right.
        consBtn.weightx = 1d;
        panel.add(new JPanel(), consBtn);
        consBtn.gridx++;
        consBtn.weightx = 0;
        consBtn.insets = new Insets(1, 1, 3, 1);
        panel.add(buttonOk, consBtn);
        consBtn.insets = new Insets(1, 1, 3, 3);
        consBtn.gridx++;
        panel.add(buttonCancelar, consBtn);

        Dimension dim = new Dimension(50, 20);
        Dimension dimLabel = new Dimension(100, 20);

        panel = new JPanel(new GridBagLayout());
        getContentPane().add(panel, BorderLayout.CENTER);

        // The centre grid has these rows: 0 holds Página, Margens, Laudo and Separadores; 1 holds
        // Parâmetros; 2 Assinatura Sumário; 3 Assinatura Rodapé; 4 Referência Sumário; 5 the free
        // area; 6 the body lines.
        cons.gridy = 0;
        cons.fill = GridBagConstraints.BOTH;
        cons.insets = new Insets(0, 1, 0, 1);

        cons.gridx = 0;
        cons.gridy = 0;
        cons.gridwidth = 1;
        cons.gridheight = 1;
        cons.weightx = 0;
        cons.weighty = 0;

        aux = ComponenteFactory.novoJPanel(new GridBagLayout(), BorderFactory.createTitledBorder("Página"));
        panel.add(aux, cons);

        // consAux is reused for every titled panel, and fill, insets, weightx and gridwidth carry
        // over from one panel to the next unless they are reset.
        consAux.fill = GridBagConstraints.BOTH;
        consAux.insets = new Insets(0, 1, 0, 1);

        consAux.gridx = 0;
        consAux.gridy = 0;
        consAux.gridwidth = 1;
        cons.gridheight = 1;
        consAux.weightx = 0;
        aux.add(ComponenteFactory.novoJLabel("Altura:", new Dimension(55, 20)), consAux);
        consAux.gridx = 1;
        // configurar replaces the field's document, so the DocumentoMascara passed here is the one
        // the getters later cast to.
        aux.add(this.configurar(this.textAlturaPag, dim, new DocumentoMascara(this.textAlturaPag, "##,##")), consAux);
        consAux.gridx = 0;
        consAux.gridy = 1;
        aux.add(ComponenteFactory.novoJLabel("Largura:", new Dimension(55, 20)), consAux);
        consAux.gridx = 1;
        aux.add(this.configurar(this.textLarguraPag, dim, new DocumentoMascara(this.textLarguraPag, "##,##")), consAux);

        cons.gridx = 1;

        aux = ComponenteFactory.novoJPanel(new GridBagLayout(), BorderFactory.createTitledBorder("Margens"));
        panel.add(aux, cons);

        consAux.gridx = 0;
        consAux.gridy = 0;
        aux.add(ComponenteFactory.novoJLabel("Esquerda:", new Dimension(60, 20)), consAux);
        consAux.gridx = 1;
        aux.add(this.configurar(this.textEsquerda, dim, new DocumentoMascara(this.textEsquerda, "##,##")), consAux);

        consAux.gridx = 2;
        aux.add(ComponenteFactory.novoJLabel("Direita:", new Dimension(55, 20)), consAux);
        consAux.gridx = 3;
        aux.add(this.configurar(this.textDireita, dim, new DocumentoMascara(this.textDireita, "##,##")), consAux);

        consAux.gridx = 0;
        consAux.gridy = 1;
        aux.add(ComponenteFactory.novoJLabel("Superior:", new Dimension(55, 20)), consAux);
        consAux.gridx = 1;
        aux.add(this.configurar(this.textSuperior, dim, new DocumentoMascara(this.textSuperior, "##,##")), consAux);

        consAux.gridx = 2;
        aux.add(ComponenteFactory.novoJLabel("Inferior:", new Dimension(55, 20)), consAux);
        consAux.gridx = 3;
        aux.add(this.configurar(this.textInferior, dim, new DocumentoMascara(this.textInferior, "##,##")), consAux);

        cons.gridx = 2;
        cons.gridy= 0;
        cons.fill = GridBagConstraints.VERTICAL;
        // The Laudo panel stretches only vertically and takes the row's spare height.
        cons.weighty = 1;

        panel.add(aux = ComponenteFactory.novoJPanel(new GridBagLayout(), BorderFactory.createTitledBorder("Laudo")), cons);
        cons.gridx = 2;
        cons.fill = GridBagConstraints.BOTH;

        consAux.gridx = 0;
        consAux.gridy = 0;
        aux.add(ComponenteFactory.novoJLabel("Distância exames:", new Dimension(113, 20)), consAux);
        consAux.gridx = 1;
        aux.add(this.configurar(this.textDistancia, dim, new DocumentoMascara(this.textDistancia, "##,##")), consAux);
        consAux.gridx = 0;
        consAux.gridy = 1;
        aux.add(ComponenteFactory.novoJLabel("Qualidade imagem:", new Dimension(36, 17)), consAux);
        consAux.gridx++;
        comboQualidadeImagem.setPreferredSize(new Dimension(36, 17));
        consAux.gridx = 1;
        aux.add(comboQualidadeImagem, consAux);

        cons.gridx += 1;
        // This panel ends the first row. The panels added later keep that value and span the
        // full width.
        cons.gridwidth = GridBagConstraints.REMAINDER;
        cons.gridheight = 1;
        cons.gridx = 3;
        // consAux arrives here with gridx 1 and gridy 1 from the Laudo panel. Tracing it: the exam
        // code label and combo go to row 1, columns 1 and 2; SOA goes to row 2, columns 1 and 2;
        // COA goes back to row 1, columns 3 and 4. GridBagLayout drops the empty column 0.
        aux = ComponenteFactory.novoJPanel(new GridBagLayout(), BorderFactory.createTitledBorder("Separadores"));
        panel.add(aux, cons);

        aux.add(ComponenteFactory.novoJLabel("Código de exame:", new Dimension(113, 20)), consAux);
        consAux.gridx++;
        comboSeparaCodigoExame.setPreferredSize(new Dimension(36, 17));
        aux.add(comboSeparaCodigoExame, consAux);
        consAux.gridy++;

        consAux.gridx--;
        aux.add(ComponenteFactory.novoJLabel("SOA:", new Dimension(113, 20)), consAux);
        consAux.gridx++;
        comboSeparaSOA.setPreferredSize(new Dimension(36, 17));
        aux.add(comboSeparaSOA, consAux);
        consAux.gridy--;
        consAux.gridx++;
        aux.add(ComponenteFactory.novoJLabel("COA:", new Dimension(35, 20)), consAux);
        consAux.gridx++;
        comboSeparaCOA.setPreferredSize(new Dimension(36, 17));
        aux.add(comboSeparaCOA, consAux);
        consAux.gridx++;

        cons.gridx = 0;
        cons.gridy += 1;
        cons.gridwidth = GridBagConstraints.REMAINDER;
        // Every later consAux addition in the panels below inherits this weight, so their columns
        // share extra width evenly.
        consAux.weightx = 0.5;

        aux = ComponenteFactory.novoJPanel(new GridBagLayout(), BorderFactory.createTitledBorder("Parâmetros"));
        panel.add(aux, cons);

        consAux.gridx = 0;
        consAux.gridy = 0;
        aux.add(checkExibirSumario, consAux);
        consAux.gridx++;
        aux.add(checkExibirRodapeExame, consAux);
        consAux.gridx++;
        aux.add(checkAssinaturaSumario, consAux);
        consAux.gridx++;
        aux.add(checkAssinaturaRodape, consAux);
        consAux.gridx++;
        aux.add(checkReferenciaSumario, consAux);

        cons.gridx = 0;
        cons.gridy += 1;

        aux = ComponenteFactory.novoJPanel(new GridBagLayout(), BorderFactory.createTitledBorder("Assinatura Sumário"));
        panel.add(aux, cons);

        consAux.gridx = 0;
        consAux.gridy = 0;
        aux.add(ComponenteFactory.novoJLabel("Campo:", dimLabel), consAux);
        consAux.gridx = 1;
        aux.add(comboCampoSumario, consAux);

        consAux.gridx = 2;
        aux.add(ComponenteFactory.novoJLabel("Quantidade:", dimLabel), consAux);
        consAux.gridx = 3;
        aux.add(comboQtdeSumario, consAux);

        consAux.gridx = 4;
        aux.add(ComponenteFactory.novoJLabel("Tipo:", new Dimension(45, 20)), consAux);
        consAux.gridx = 5;
        aux.add(comboTipoSumario, consAux);

        consAux.gridx = 0;
        consAux.gridy = 1;
        aux.add(ComponenteFactory.novoJLabel("Alinhamento:", dimLabel), consAux);
        consAux.gridx = 1;
        comboAlinSumario.setPreferredSize(new Dimension(70, 20));
        aux.add(comboAlinSumario, consAux);

        consAux.gridx = 2;
        aux.add(ComponenteFactory.novoJLabel("Altura:", dimLabel), consAux);
        consAux.gridx = 3;
        aux.add(this.configurar(this.textAlturaSumario, new Dimension(45, 20), new DocumentoLimite(this.textAlturaSumario, 3, "[0-9]+")), consAux);

        consAux.gridx = 4;
        aux.add(ComponenteFactory.novoJLabel("Posição:", new Dimension(116, 20)), consAux);
        consAux.gridx = 5;
        comboPosSumario.setPreferredSize(new Dimension(150, 20));
        aux.add(comboPosSumario, consAux);

        // The print box, the electronic signature combo and the dimensions button share this flow
        // panel. habilitarDesabilitar switches the panel as one unit through the combo's parent.
        JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        panel2.add(this.checkImprimirAssinaturaEletronicaSumario);
        comboCampoSumarioAssinatura.setPreferredSize(new Dimension(150, 20));
        panel2.add(comboCampoSumarioAssinatura);
        this.buttonConfigurarDimentsaoAssinaturasSumario.setPreferredSize(new Dimension(20, 20));
        panel2.add(this.buttonConfigurarDimentsaoAssinaturasSumario);
        
        consAux.gridx = 0;
        consAux.gridy++;
        consAux.gridwidth = 2;
        aux.add(panel2, consAux);

        //assinatura Digital
        consAux.gridwidth = 3;
        // The flow panel fills columns 0 and 1, so two increments place the margin label at column
        // 2, spanning columns 2 to 4. Three more increments put the margin field at column 5,
        // under the Tipo and Posição combos.
        consAux.gridx ++; 
        consAux.gridx ++;
        consAux.fill = GridBagConstraints.BOTH;
        labelMargemAssinaturaDigitalSumario.setHorizontalAlignment(SwingConstants.RIGHT);
        aux.add(labelMargemAssinaturaDigitalSumario, consAux);
        consAux.gridwidth = 1;
        consAux.gridx ++; 
        consAux.gridx ++;
        consAux.gridx ++;
        consAux.fill = GridBagConstraints.HORIZONTAL;
        textMargemAssinaturaDigitalSumario.setPreferredSize(new Dimension(100, 20));
        aux.add(textMargemAssinaturaDigitalSumario, consAux);
        //fim assinatura Digital

        consAux.fill = GridBagConstraints.BOTH;
        consAux.gridwidth = 1;

        // Row 3 is set directly because the summary panel was the last one placed on row 2.
        cons.gridy = 3;

        panel.add(aux = ComponenteFactory.novoJPanel(new GridBagLayout(), BorderFactory.createTitledBorder("Assinatura Rodapé")), cons);

        consAux.gridx = 0;
        consAux.gridy = 0;
        aux.add(ComponenteFactory.novoJLabel("Campo:", dimLabel), consAux);
        consAux.gridx = 1;
        aux.add(comboCampoRodape, consAux);

        consAux.gridx = 2;
        aux.add(ComponenteFactory.novoJLabel("Quantidade:", dimLabel), consAux);
        consAux.gridx = 3;
        aux.add(comboQtdeRodape, consAux);

        consAux.gridx = 4;
        aux.add(ComponenteFactory.novoJLabel("Tipo:", dimLabel), consAux);

        consAux.gridx = 5;
        aux.add(comboTipoRodape, consAux);

        consAux.gridx = 0;
        consAux.gridy = 1;
        aux.add(ComponenteFactory.novoJLabel("Alinhamento:", dimLabel), consAux);
        consAux.gridx = 1;
        aux.add(comboAlinRodape, consAux);

        consAux.gridx = 2;
        aux.add(ComponenteFactory.novoJLabel("Altura:", dimLabel), consAux);
        consAux.gridx = 3;
        aux.add(this.configurar(this.textAlturaRodape, new Dimension(45, 15), new DocumentoLimite(this.textAlturaRodape, 3, "[0-9]+")), consAux);
        consAux.gridx = 4;
        aux.add(ComponenteFactory.novoJLabel("Posição:", dimLabel), consAux);
        consAux.gridx = 5;

        // The position combo and its numeric field share one panel, so habilitarDesabilitar
        // switches them together.
        JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        comboPosRodape.setPreferredSize(new Dimension(125, 20));
        p.add(comboPosRodape);
        p.add(this.configurar(this.textPosicaoRodape, new Dimension(40, 20), new DocumentoLimite(this.textPosicaoRodape, 3, "[0-9]+")));
        // Starts disabled because the position combo starts on Topo; the position listener enables
        // it only for Absoluto.
        this.textPosicaoRodape.setEnabled(false);
        aux.add(p, consAux);

        JPanel panel2RodapeAssinatura = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        panel2RodapeAssinatura.add(this.checkImprimirAssinaturaEletronicaRodape);
        this.comboCampoRodapeAssinatura.setPreferredSize(new Dimension(150, 20));
        panel2RodapeAssinatura.add(comboCampoRodapeAssinatura);
        this.buttonConfigurarDimentsaoAssinaturasRodape.setPreferredSize(new Dimension(20, 20));
        panel2RodapeAssinatura.add(buttonConfigurarDimentsaoAssinaturasRodape);

        consAux.gridy ++;
        consAux.gridx = 0;
        consAux.gridwidth = 2;
        consAux.fill = GridBagConstraints.WEST;
        aux.add(panel2RodapeAssinatura,  consAux);

        //assinatura digital
        consAux.gridx ++; 
        consAux.gridx ++;
        // As in the summary panel, the signature flow panel spans columns 0 and 1, the margin
        // label spans columns 2 to 4 and the margin field takes column 5.
        consAux.gridwidth = 3;
        labelMargemAssinaturaDigitalRodape.setHorizontalAlignment(SwingConstants.RIGHT);
        aux.add(labelMargemAssinaturaDigitalRodape, consAux);
        consAux.gridx ++; 
        consAux.gridx ++;
        consAux.gridx ++;
        consAux.gridwidth = 1;
        consAux.fill = GridBagConstraints.HORIZONTAL;
        aux.add(textMargemAssinaturaDigitalRodape,  consAux);
        //fim assinatura digital

        consAux.gridwidth = 1;

        cons.gridy = 4;

        // Reuses the fill and gridwidth left by the footer panel. The wider left inset set a few
        // lines below applies to every later control in this panel.
        panel.add(aux = ComponenteFactory.novoJPanel(new GridBagLayout(), BorderFactory.createTitledBorder("Referência Sumário")), cons);

        consAux.gridx = 0;
        consAux.gridy = 0;
        aux.add(ComponenteFactory.novoJLabel("Alinhamento:", dimLabel), consAux);
        consAux.gridx = 1;
        aux.add(comboAlinReferenciaSumario, consAux);
        consAux.insets = new Insets(0, 5, 0, 1);
        consAux.gridx = 2;
        aux.add(ComponenteFactory.novoJLabel("Altura:", null), consAux);
        consAux.gridx = 4;
        aux.add(ComponenteFactory.novoJLabel("Posição:", null), consAux);
        cons.insets = new Insets(0, 1, 0, 1);

        consAux.gridx = 3;

        aux.add(this.configurar(this.textAlturaReferencia, new Dimension(45, 20),
                new DocumentoLimite(this.textAlturaReferencia, 3, "[0-9]+")), consAux);
        consAux.gridx = 5;
        aux.add(this.configurar(this.textPosicaoReferencia, new Dimension(45, 20),
                new DocumentoLimite(this.textPosicaoReferencia, 3, "[0-9]+")), consAux);
        consAux.gridx = 6;
        buttonFonteReferencia.setPreferredSize(new Dimension(50, 20));
        aux.add(buttonFonteReferencia, consAux);
        
        
        consAux.gridx = 0;
        consAux.gridy ++;
        consAux.gridwidth = 2;
        // The identifier checkbox spans two columns so that the X and Y fields line up with the
        // Altura and Posição columns above them.
        aux.add(this.checkIdentificadorReferencia, consAux);
        
        consAux.gridx = 2;
        consAux.gridwidth = 1;
        aux.add(new JLabel("Posição X:"), consAux);
        consAux.gridx++;
        aux.add(this.configurar(this.textPosicaoXIdentificadorReferencia, new Dimension(45, 20),
                new DocumentoLimite(this.textPosicaoXIdentificadorReferencia , 3, "[0-9]+")), consAux);
        consAux.gridx++;
        aux.add(new JLabel("Posição Y:"), consAux);
        consAux.gridx++;
        aux.add(this.configurar(this.textPosicaoYIdentificadorReferencia, new Dimension(45, 20),
                new DocumentoLimite(this.textPosicaoYIdentificadorReferencia , 3, "[0-9]+")), consAux);
        consAux.gridx++;        
        buttonFonteIdentificador.setPreferredSize(new Dimension(50, 20));
        aux.add(buttonFonteIdentificador, consAux);
        
        
        //adiciona a área livre e o panel das linhas no corpo do laudo
        cons.gridy++;
        // The free area and the body-line panel take rows 5 and 6 and keep the full-width span set
        // for row 0's last panel.
        panel.add(this.areaLivre, cons);

        cons.gridy++;
        panel.add(panelLinhasCorpo, cons);
        
        montaPanelLinhasCorpo();
        
        menu.add(itemImportar);
        menu.add(itemRemover);
        menu.add(itemVisualizar);
        // mascaraPdf is still empty at this point, so Remover and Visualizar start disabled.
        controlaMenuButtonMascara();
        
        // The listeners are attached only after every component they use exists and has its
        // starting items, so building the dialog does not run them.
        adicionarEventos();
        
        // checkLinhasCorpo starts unticked, so the line controls start disabled.
        habilitarLinhasCorpo();

        this.pack();

        // pack computes the layout; the dialog is then fixed at its preferred size, since resizing
        // is off, and centred on screen.
        this.setSize(getPreferredSize());
        ScreenUtil.centralizar(this);
    }
    
    private void adicionarEventos() {
        // The file is read one byte at a time into a list, copied into an array and
        // Base64-encoded. mascaraPdf is assigned only after the whole read succeeds, so a failure
        // leaves the previous mask in place.
        this.itemImportar.addActionListener((ActionEvent event) -> {
            JFileChooser chooser = ComponenteFactory.novoJFileChooser();
            chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivos PDF", "pdf"));
            
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                try {
                    ArrayList<Byte> dados = new ArrayList<>();
                    int carac = -1;
                    try (FileInputStream fais = new FileInputStream(chooser.getSelectedFile())) {
                        while ((carac = fais.read()) > -1) {
                            dados.add((byte) carac);
                        }
                    }

                    byte[] array = new byte[dados.size()];
                    for (int i = 0; i < dados.size(); i++) {
                        array[i] = dados.get(i);
                    }
                    
                    // Base64 turns each 3 bytes into 4 characters; for example, a 3-byte file
                    // gives a 4-character string.
                    mascaraPdf = new Base64().encodeAsString(array);
                    controlaMenuButtonMascara();
                } catch (Exception e1) {
                    ErrorLogger.mostraMensagem(null, "Não foi possível carregar PDF", e1.getStackTrace());
                }               
                // Runs after both success and failure, so the menu items always reflect the
                // current mask.
                controlaMenuButtonMascara();
            }
        });
        
        this.itemRemover.addActionListener((ActionEvent event) -> {
            mascaraPdf = "";
            controlaMenuButtonMascara();
        });
        
        // The popup opens just below the button, using coordinates in the button's parent.
        this.buttonMascara.addActionListener((ActionEvent event) -> menu.show(buttonMascara.getParent(), 
                        buttonMascara.getX(), buttonMascara.getY() + buttonMascara.getHeight()));
        
        this.itemVisualizar.addActionListener((ActionEvent event) -> {
            visualizaMascaraPdf();
        });
        
        // Changing the footer type rebuilds the position list, which can remove Absoluto.
        this.comboTipoRodape.addActionListener((ActionEvent event) -> {
            adicionaPosicaoRodape();
        });
        
        this.comboPosRodape.addActionListener((ActionEvent event) -> {
            mostrarCampoPosicao();
        });

        // Every campo selection, including the ones made while loading, re-derives the print box
        // from the index and overrides any manual choice.
        this.comboCampoSumario.addActionListener((ActionEvent event) -> {
            this.checkImprimirAssinaturaEletronicaSumario.setSelected(this.comboCampoSumario.getSelectedIndex() == 5 || this.comboCampoSumario.getSelectedIndex() == 6);
        });

        this.comboCampoRodape.addActionListener((ActionEvent event) -> {
            this.checkImprimirAssinaturaEletronicaRodape.setSelected(this.comboCampoRodape.getSelectedIndex() == 5 || this.comboCampoRodape.getSelectedIndex() == 6);
        });
        
        // Each click, ticking or unticking, re-derives the footer print box from the campo index.
        // The coupling in actionPerformed handles only the summary print box.
        this.checkAssinaturaRodape.addActionListener((ActionEvent event) -> {
            this.checkImprimirAssinaturaEletronicaRodape.setSelected(this.comboCampoRodape.getSelectedIndex() == 5 || this.comboCampoRodape.getSelectedIndex() == 6);
        });
        this.buttonConfigurarDimentsaoAssinaturasRodape.addActionListener((ActionEvent event) -> {
            configurarDimensoesAssinaturaDigitalRodape();
        });
        this.buttonConfigurarDimentsaoAssinaturasSumario.addActionListener((ActionEvent event) -> {
            configurarDimensoesAssinaturaDigitalSumario();
        });

    }

    /**
     * Opens only while summary electronic signature printing is ticked. The dimensions are
     * replaced only on OK, so cancelling keeps the previous value.
     */
    private void configurarDimensoesAssinaturaDigitalSumario() {
        if(this.checkImprimirAssinaturaEletronicaSumario.isSelected()) {
            DialogoDimensoesAssinaturaDigital dimensoesAssinaturaDigital =
                getDialogoDimensoesAssinaturaDigital(dimensoesAssinaturaDigitalSumario, this.textAlturaSumario);            
            dimensoesAssinaturaDigital.setVisible(true);
            if(dimensoesAssinaturaDigital.getOK()) {
                dimensoesAssinaturaDigitalSumario = dimensoesAssinaturaDigital.getDimensoes();
            }
        }
    }
        
    /**
     * Unlike the summary version, this opens whether or not the footer print box is ticked; here
     * too, a cancelled dialog keeps the previous dimensions.
     */
    private void configurarDimensoesAssinaturaDigitalRodape() {                    
        DialogoDimensoesAssinaturaDigital dimensoesAssinaturaDigital = 
                getDialogoDimensoesAssinaturaDigital(dimensoesAssinaturaDigitalRodape);
        dimensoesAssinaturaDigital.setVisible(true);
        if(dimensoesAssinaturaDigital.getOK()) {
            dimensoesAssinaturaDigitalRodape = dimensoesAssinaturaDigital.getDimensoes();
        }
    }

    /**
     * The footer version takes its height from the footer height field.
     */
    private DialogoDimensoesAssinaturaDigital getDialogoDimensoesAssinaturaDigital(
            DimensoesAssinaturaDigitalDTO dimensoesAssinaturaDigital) {
        return getDialogoDimensoesAssinaturaDigital(dimensoesAssinaturaDigital, this.textAlturaRodape);
    }

    private DialogoDimensoesAssinaturaDigital getDialogoDimensoesAssinaturaDigital(
            DimensoesAssinaturaDigitalDTO dimensoesAssinaturaDigital, JTextField textAltura) {
        int larguraImpressao = calcularLarguraImpressao();        
        // The width passed is 28 times the printable width. For example, width 21,00 with margins
        // 1,50 and 1,50 gives 18 × 28 = 504. The height comes from the given field; an empty
        // height means 75, as in the signature getters.
        String tmp = textAltura.getText();
        return DialogoDimensoesAssinaturaDigital.novaInstancia(
            this, tmp.length() > 0 ? Integer.parseInt(tmp) : 75, 28*larguraImpressao,
            dimensoesAssinaturaDigital);
    }
    
    /**
     * Reads the raw field text, turns the comma into a dot and truncates the result. For example,
     * 21,00 minus 1,75 and 1,75 gives 17.5, which becomes 17. The three fields must hold parseable
     * numbers, or the NumberFormatException stops the handler before the dialog opens.
     */
    private int calcularLarguraImpressao() {
        double largura = Double.parseDouble(this.textLarguraPag.getText().replace(",", "."));
        double margemDireita = Double.parseDouble(this.textDireita.getText().replace(",", "."));
        double margemEsquerda = Double.parseDouble(this.textEsquerda.getText().replace(",", "."));
        return (int)(largura - margemDireita - margemEsquerda);
    }

    /**
     * novaInstancia can return null, and then nothing is shown.
     */
    protected void visualizaMascaraPdf() {
        VisualizarPdf pdf = VisualizarPdf.novaInstancia(this, mascaraPdf);
        if (pdf != null) {
            pdf.setVisible(true);
        }
    }

    /**
     * Refreshes the menu items so Remover and Visualizar match the new value.
     */
    public void setMascaraPdf(String mascaraPdf) {
        this.mascaraPdf = mascaraPdf;
        controlaMenuButtonMascara();
    }
    
    public String getMascaraPdf() {
        return mascaraPdf;
    }

    private void controlaMenuButtonMascara() {
        itemRemover.setEnabled(!Funcoes.textoVazio(mascaraPdf));
        itemVisualizar.setEnabled(!Funcoes.textoVazio(mascaraPdf));
    }

    private void setImprimirAssinaturaEletronicaSumario(boolean imprimir){
        checkImprimirAssinaturaEletronicaSumario.setSelected(imprimir);
    }

    private boolean getImprimirAssinaturaEletronicaSumario(){
        return checkImprimirAssinaturaEletronicaSumario.isSelected();
    }

    private void setImprimirAssinaturaEletronicaRodape(boolean imprimir){
        checkImprimirAssinaturaEletronicaRodape.setSelected(imprimir);
    }

    private boolean getImprimirAssinaturaEletronicaRodape(){
        return checkImprimirAssinaturaEletronicaRodape.isSelected();
    }

    /**
     * The margin is written with two decimals through Funcoes.formataDecimal.
     */
    private void setMargemAssinaturaDigitalSumario(float tamanho) {
        textMargemAssinaturaDigitalSumario.setText(Funcoes.formataDecimal(tamanho, 2));
    }

    /**
     * Empty text reads as 0. Other text goes through Float.valueOf, which throws on non-numeric
     * input; the signature getters catch that and return their partly filled result.
     */
    private float getMargemAssinaturaDigitalSumario(){
        return Funcoes.textoVazio(textMargemAssinaturaDigitalSumario) ? 0f :
                Float.valueOf(textMargemAssinaturaDigitalSumario.getText());
    }

    private void setMargemAssinaturaDigitalRodape(float tamanho){
        textMargemAssinaturaDigitalRodape.setText(Funcoes.formataDecimal(tamanho, 2));
    }

    private float getMargemAssinaturaDigitalRodape(){
        return Funcoes.textoVazio(textMargemAssinaturaDigitalRodape) ? 0f :
            Float.valueOf(textMargemAssinaturaDigitalRodape.getText());
    }
    
    /**
     * Row 0 holds the enable box, a 120-pixel spacer and the follow-result box, spanning ten
     * columns. Row 1 holds columns 0 to 9: X label, type and text; Y label, type and text; colour
     * label, combo and button; and a filler.
     */
    private void montaPanelLinhasCorpo(){
        panelLinhasCorpo.setBorder(new TitledBorder("Linhas no corpo do laudo"));
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 10;
        
        JPanel panelTemp = new JPanel();
        panelTemp.setPreferredSize(new Dimension(120, 12));
        
        panelLinhasCorpo.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, 0, 0, new Component[]{checkLinhasCorpo, panelTemp, checkAcompanharResultado}), c);
        
        c.weightx = 0;
        c.gridwidth = 1;
        c.gridy = 1; 
        c.fill = GridBagConstraints.NONE;        
        panelLinhasCorpo.add(new JLabel("Linha X:"), c);
        c.gridx = 1;
        comboTipoLinhaX.setPreferredSize(new Dimension(80, 20));
        panelLinhasCorpo.add(comboTipoLinhaX, c);
        c.gridx = 2;
        textLinhaX.setPreferredSize(new Dimension(70, 20));
        panelLinhasCorpo.add(textLinhaX, c);
        c.gridx = 3;
        panelLinhasCorpo.add(new JLabel("   Linha Y:"), c);
        c.gridx = 4;
        comboTipoLinhaY.setPreferredSize(new Dimension(80, 20));
        panelLinhasCorpo.add(comboTipoLinhaY, c);
        c.gridx = 5;
        textLinhaY.setPreferredSize(new Dimension(70, 20));
        panelLinhasCorpo.add(textLinhaY, c);
        c.gridx = 6;
        panelLinhasCorpo.add(new JLabel("   Cor:"), c);
        c.gridx = 7;
        comboCorLinha.setPreferredSize(new Dimension(160, 20));
        panelLinhasCorpo.add(comboCorLinha, c);
        c.gridx = 8;        
        buttonCorLinha.setPreferredSize(new Dimension(20,20));
        buttonCorLinha.setMaximumSize(new Dimension(20,20));
        panelLinhasCorpo.add(buttonCorLinha, c);
        c.gridx = 9;
        
        // Only the filler in column 9 has weight, so the line controls keep their preferred sizes
        // and stay packed to the left.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelLinhasCorpo.add(new JPanel(), c);
        
        // X and Y share the same tooltip text, set once on Y and copied to X.
        textLinhaY.setToolTipText("<html>Define os intervalos ou espaço entre as colunas no corpo do laudo.<br>As colunas serão apresentadas na impressão do laudo.<br>Para utilizar as colunas por intervalos, separe por , (vírgula)</html>");
        textLinhaX.setToolTipText(textLinhaY.getToolTipText());        
    }
    
    /**
     * Right alignment is the default for every field set up through this overload.
     */
    private JTextField configurar(JTextField text, Dimension preferredSize, Document doc) {
        return this.configurar(text, preferredSize, doc, SwingConstants.RIGHT);
    }

    /**
     * Replaces the document before any text is set, so anything already typed in the field is
     * dropped and the new document controls what can be entered.
     */
    private JTextField configurar(JTextField text, Dimension preferredSize, Document doc, int alinHorz) {
        text.setPreferredSize(preferredSize);
        text.setDocument(doc);
        text.setHorizontalAlignment(alinHorz);
        return text;
    }
}
