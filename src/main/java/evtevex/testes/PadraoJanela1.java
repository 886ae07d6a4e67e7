/*
 * Sample form built on FrmCadPadraoNovo: the constructor calls montaTela, which lays out
 * painelCentral with one GridBagConstraints object that it advances cell by cell. The rows are a
 * code field with a search button and a notice label; a second code, a date with a button and a
 * third code; a text area; and an inner titled panel with its own grid. Then come the legend, an
 * extra left button and a filler row. The main method shows the form in a modal dialog kept in the
 * static field that fechar hides, and it exits once the dialog closes. The save, cancel, delete
 * and edit actions do nothing, and validaCampos always returns false.
 */
package evtevex.testes;

import evtevex.comum.padroes.FrmCadPadraoNovo;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class PadraoJanela1 extends FrmCadPadraoNovo
{
    /**
     * Each field is ten columns wide; INTEIRO and DATA select the kind of input each TTextField is
     * built for.
     */
    TTextField textCodigo = new TTextField(10,TTextField.INTEIRO), textCodigo2 = new TTextField(10,TTextField.INTEIRO), textData = new TTextField(10,TTextField.DATA), textCodigo3 = new TTextField(10,TTextField.INTEIRO), textInt1 = new TTextField(10, TTextField.INTEIRO);
    JButton buttonCodigo = new JButton(), buttonData = new JButton(), buttonOpcoes = new JButton("Opções");
    TAvisoLabel labelDescCodigo = new TAvisoLabel();
    JLabel labelInt1 = new JLabel("Código:");
    JScrollPane scrollArea = new JScrollPane();
    JTextArea area = new JTextArea();
    JPanel panelInterno = new JPanel(new GridBagLayout());
    JCheckBox checkInt1 = new JCheckBox("Inativo");
    

    @Override
    public void novo() {
        // Clearing painelCentral before montaTela runs again prevents the components from being
        // added a second time to the same panel.
        painelCentral.removeAll();
        this.montaTela();
    }

    public void salvar() {
    }

    public void cancelar() {
    }

    public void excluir() {
    }

    public void editar() {
    }

    public void fechar() {
        // This relies on main having assigned the static dialog; the field starts as null.
        dialog.setVisible(false);
    }

    public boolean validaCampos() {
        return false;
    }

    public String getRetornoParaPesquisa() {
        return null;
    }

    public String getCampoRetornoParaPesquisa() {
        return null;
    }

    public static void main(String[] args)
    {
        PadraoJanela1 janela = new PadraoJanela1();
        // The dialog is modal and has no owner, so setVisible(true) blocks until the dialog is
        // hidden, and only then does exit run.
        dialog = new JDialog((Frame)null, true);
        dialog.setContentPane(janela);
        dialog.setSize(670, 580);
        dialog.setVisible(true);
        
        System.exit(0);
    }
    
    /**
     * The field is static, so every instance shares this one dialog.
     */
    static JDialog dialog = null;

    public PadraoJanela1()
    {
        this.montaTela();
    }

    private void montaTela()
    {
        this.painelCentral.setLayout(new GridBagLayout());
        Dimension dimensionCodigo = new Dimension(80, 20);
        Dimension dimensionData = new Dimension(90, 20);
        Dimension dimensionBotaoPesquisa = new Dimension(20, 20);
        Dimension dimensionArea = new Dimension(20, 80);
        
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        // Only the third argument changes the result: false gives all-zero insets, and true gives
        // a 20-pixel left gap.
        c.insets = getInsets(true, true, false);
        c.weightx = 0;
        c.weighty = 0;
        
        this.painelCentral.add(new JLabel("Código:"), c);
        
        c.gridx++;
        c.insets = getInsets(true, false, false);
        
        this.textCodigo.setMinimumSize(dimensionCodigo);
        this.textCodigo.setPreferredSize(dimensionCodigo);
        this.painelCentral.add(this.textCodigo, c);
        
        c.gridx++;
        Funcoes.imagemPesquisa(buttonCodigo);
        this.buttonCodigo.setMinimumSize(dimensionBotaoPesquisa);
        this.buttonCodigo.setPreferredSize(dimensionBotaoPesquisa);
        this.painelCentral.add(this.buttonCodigo, c);
        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The notice label spans columns 3 to 7, and its weightx of 1 makes it take all extra
        // width, so its 20-pixel preferred width is stretched.
        c.weightx = 1;
        c.gridwidth = 5;
        this.labelDescCodigo.setHorizontalAlignment(SwingConstants.RIGHT);
        this.labelDescCodigo.setPreferredSize(dimensionBotaoPesquisa);
        this.labelDescCodigo.setMinimumSize(dimensionBotaoPesquisa);
        this.labelDescCodigo.setAviso("teste");
        ScreenUtil.setBorda(new Component[]{this.labelDescCodigo}, new TitledBorder(""));
        this.painelCentral.add(this.labelDescCodigo, c);
        
        // Row 1 resets the column, fill, weight and span left over from the notice label in row 0.
        c.gridy++;
        c.gridx = 0;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        c.gridwidth = 1;
        c.insets = getInsets(false, true, false);
        this.painelCentral.add(new JLabel("Código 2:"), c);
        
        c.gridx++;
        
        this.textCodigo2.setMinimumSize(dimensionCodigo);
        this.textCodigo2.setPreferredSize(dimensionCodigo);
        this.painelCentral.add(this.textCodigo2, c);
        
        // Column 2 stays empty under the first search button, so "Data:" starts in column 3 below
        // the notice label.
        c.gridx += 2;
        
        this.painelCentral.add(new JLabel("Data:"), c);
        c.gridx++;
        this.textData.setMinimumSize(dimensionData);
        this.textData.setPreferredSize(dimensionData);
        this.painelCentral.add(this.textData, c);
        
        c.gridx++;
        this.buttonData.setMinimumSize(dimensionBotaoPesquisa);
        this.buttonData.setPreferredSize(dimensionBotaoPesquisa);
        Funcoes.imagemPesquisa(this.buttonData);
        this.painelCentral.add(this.buttonData, c);
        
        c.gridx++;
        // "Código 3:" in column 6 gets a 20-pixel left gap that separates it from the date button.
        c.insets = getInsets(false, false, true);
        
        this.painelCentral.add(new JLabel("Código 3:"), c);
        c.gridx++;
        c.insets = getInsets(false, false, false);
        this.textCodigo3.setMinimumSize(dimensionCodigo);
        this.textCodigo3.setPreferredSize(dimensionCodigo);
        this.painelCentral.add(this.textCodigo3, c);
        
        c.gridy++;
        c.gridx = 0;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        c.gridwidth = 1;
        c.insets = getInsets(false, true, false);
        this.painelCentral.add(new JLabel("Label:"), c);
        
        c.gridx++;
        // The text area spans columns 1 to 8 and fills that width, while weightx stays 0.
        c.gridwidth = 8;        
        c.fill = GridBagConstraints.HORIZONTAL;
        
        scrollArea.setViewportView(area);
        
        scrollArea.setPreferredSize(dimensionArea);
        scrollArea.setMinimumSize(dimensionArea);
        
        this.painelCentral.add(scrollArea, c);
        
        c.gridy++;
        c.gridx = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0;
        // The inner panel spans all nine columns, from column 0 to column 8.
        c.gridwidth = 9;
        c.insets = getInsets(false, true, false);
        this.panelInterno.setBorder(new TitledBorder("Painel Interno"));
        this.painelCentral.add(this.panelInterno, c);
        
        // The inner panel has its own constraints, because its grid is separate from
        // painelCentral's.
        GridBagConstraints c1 = new GridBagConstraints();
        c1.anchor = GridBagConstraints.WEST;
        c1.fill = GridBagConstraints.NONE;
        c1.gridheight = 1;
        c1.gridwidth = 1;
        c1.gridx = 0;
        c1.gridy = 0;
        c1.insets = getInsets(true, true, false);
        c1.weightx = 0;
        c1.weighty = 0;
        
        panelInterno.add(labelInt1, c1);
        c1.gridx++;
        textInt1.setPreferredSize(dimensionCodigo);
        textInt1.setMinimumSize(dimensionCodigo);
        panelInterno.add(textInt1, c1);
        c1.gridx++;
        c1.insets = getInsets(false, false, true);
        panelInterno.add(checkInt1, c1);
        c1.gridx++;
        c1.weightx = 1;
        c1.fill = GridBagConstraints.HORIZONTAL;
        // This empty label with weightx 1 takes the inner panel's spare width, keeping the three
        // fields on the left.
        panelInterno.add(new JLabel(), c1);
        
        /*
         *  Adiciona os elementos de Legenda
         */
        montaPanelLegenda(new Color[] {Color.RED, Color.BLUE, Color.GREEN, Color.MAGENTA}, new String[] {"Legenda 1", "Legenda 2", "Legenda 3", "Legenda 4"});
                
        
        adicionaBotaoEsquerda(buttonOpcoes);
        
        c.gridy++;
        c.gridx = 0;
        // This empty filler row has weighty 1 and fills both ways, so it takes the extra height
        // and the rows above stay at the top.
        c.weighty = 1;
        c.weightx = 0;
        c.fill = GridBagConstraints.BOTH;
        this.painelCentral.add(new JLabel(), c);
        
        this.setMensagemCabecalho("USUARIO_TESTE em 22/05/2012 10:02");
        this.setIcone(ImagemUtils.carregaImagemEvtevex("requisicao.jpg"));
        this.setFoto(ImagemUtils.carregaImagemEvtevex("requisicao.jpg"));
        
    }
    
    private Insets getInsets(boolean isPrimeiraLinha, boolean isPrimeiroComponente, boolean isPularEspaco){
        // For example, getInsets(false, false, true) gives Insets(0, 20, 0, 0); the first two
        // arguments are not read.
        return new Insets(0, isPularEspaco?20:0, 0, 0);
    }
}
