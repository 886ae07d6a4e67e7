/*
 * Lets the user edit an AtributosReguaMedia property through a small label-and-button editor that
 * opens a modal dialog. The dialog loads the attributes into general fields and into one of two
 * color tables, gradient or fixed ranges. On OK it validates the input, then getAtributos builds a
 * new AtributosReguaMedia from the fields and from the table chosen by the fill-type combo. Fixed
 * rows carry a position, a color, a name and start/end values; positions stay consecutive, and
 * ranges are checked so they do not overlap or leave the min/max bounds. Listeners share state:
 * the row being edited, the next position, the last accepted min/max text and a flag raised while
 * a confirmation question is open.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.configurador.AtributosReguaMedia;
import evtevex.laboratorio.configurador.AtributosReguaMediaCores;
import evtevex.laboratorio.configurador.Constantes;
import evtevex.util.CorComboBox;
import evtevex.util.DialogoCor;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ReguaMediaColumnRender;
import evtevex.util.ScreenUtil;
import evtevex.util.StrokeComboBoxRenderer;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

/**
 * Property editor whose value is an AtributosReguaMedia. The value changes only through the dialog
 * opened by the "..." button, and change listeners fire only when that dialog ends with a
 * validated OK.
 */
public class EditorAtributosReguaMedia extends Editor {

    private JLabel label;
    private JButton button;
    /**
     * Current value. It stays null until setValor receives an AtributosReguaMedia; while it is
     * null the dialog opens with its default fields.
     */
    private AtributosReguaMedia valor;
    
    public EditorAtributosReguaMedia() {
        label = new JLabel("[ ]");
        button = new JButton("...");
        
        add(label, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
        
        button.setPreferredSize(new Dimension(20, 20));
        
        // The dialog is modal, so setVisible blocks until the dialog is disposed, and only then
        // are ok() and getAtributos() read. If the top-level ancestor is neither a Dialog nor a
        // Frame, novaInstancia gives null and the click does nothing.
        button.addActionListener((e) -> {
            DialogoAtributos da = DialogoAtributos.novaInstancia(getTopLevelAncestor());
            if (da != null) {
                da.setAtributos(valor);
                da.setVisible(true);
                if (da.ok()) {
                    valor = da.getAtributos();
                    fireChangeListener();
                }
            }
        });
    }
    
    @Override
    public void setValor(Object valor) {
        // Any other object, null included, is ignored and the previous value is kept.
        if(valor instanceof AtributosReguaMedia) {
            this.valor = (AtributosReguaMedia) valor;
        }
    }

    @Override
    public Object getValor() {
        return valor;
    }

    @Override
    public Object getValorUsuario() {
        return label.getText();
    }
    
    /**
     * Modal dialog with general fields (min, max, cursor width and color, fill type) and two color
     * tables, of which one is shown at a time. ok() tells the caller whether the dialog closed
     * through a validated OK.
     */
    private static class DialogoAtributos extends JDialog implements ActionListener, DisposeListener {
        
        /*
         * Primeira seção de atributos gerais
         */
        private JComboBox comboTipoPreenchimento = new JComboBox(new String[]{"Degradê", "Fixo"});
        private JComboBox comboLinha = new JComboBox(new Object[]{Constantes.SOLIDO, Constantes.TRACEJADO, Constantes.PONTILHADO});
        /**
         * The buttons are created with this dialog passed in, and actionPerformed tells them apart
         * by comparing the event source.
         */
        private JButton buttonOk = ComponenteFactory.novoJButton("OK", 'O', this, null, null);
        private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null);
        
        //Seleção das tabelas
        private int selecao = -1;

        //Seção de atributos das cores Degradê
        private JButton buttonCorDegrade = ComponenteFactory.novoJButton("...", (char) 0, this, null, new Dimension(20, 20));
        /**
         * Appends a gradient color, or overwrites the row loaded for editing.
         */
        private JButton buttonCorOkDegrade = ComponenteFactory.novoJButton("OK", 'O', this, null, null);
        
        //////Seção de atributos das cores Fixo
        private JButton buttonCor = ComponenteFactory.novoJButton("...", (char) 0, this, null, new Dimension(20, 20));
        /**
         * Appends a fixed range, or overwrites the row loaded for editing, after
         * validarInserirCampoCor accepts the values.
         */
        private JButton buttonCorOkFixa = ComponenteFactory.novoJButton("OK", 'O', this, null, null);
        
        //painel de configurações
        private JPanel painelConfiguracao = new JPanel(new GridBagLayout());
        private JPanel aux1 = new JPanel(new BorderLayout());
        private CorComboBox comboCorMedia = new CorComboBox();
        
        //painel de cores
        private JPanel painelCores = new JPanel(new GridBagLayout());
        
        //Area tabela Degradê
        private JTable tableCoresDegrade = new JTable();
        /**
         * Gradient rows: column 0 holds the Color and column 1 its name. getAtributos keeps the
         * rows in this order.
         */
        private ModeloGridTable modeloCoresDegrade = new ModeloGridTable(new String[]{"Cor", "Nome da cor"});
        private CorComboBox comboCorDegrede = new CorComboBox();
        
        //campos da tabela Degradê
        private JPanel auxCamposCoresDegrade = new JPanel(new GridBagLayout());
        
        //Area tabela Fixo
        private ModeloGridTable modeloCoresFixo = new ModeloGridTable(new String[]{"Posição", "", "Cor", "Valor inicial", "Valor final"});
        /**
         * Columns of modeloCoresFixo: 0 is the position, 1 the Color (blank header), 2 the color
         * name under "Cor", 3 the start value and 4 the end value. Start and end are held as text
         * with a comma as the decimal separator.
         */
        private JTable tableCoresFixo = new JTable();
        private CorComboBox comboCorFixo = new CorComboBox();
        private JLabel labelPosicao = new JLabel("Posição");
        private JLabel labelCor = new JLabel("Cor");
        private JLabel labelValorInicial = new JLabel("Valor inicial");
        private JLabel labelValorFinal = new JLabel("Valor final");
        /**
         * Position of the fixed row being edited. The field is disabled and read-only and only
         * atualizarCor fills it, so an empty field means the next save appends a row.
         */
        private TTextField textPosicao = new TTextField(3, TTextField.INTEIRO);
        /**
         * Start of the range being entered; it must be below the end and within the min/max
         * bounds.
         */
        private TTextField textValorInicial = new TTextField(8, TTextField.DECIMAL, 4);
        private TTextField textValorFinal = new TTextField(8, TTextField.DECIMAL, 4);

        //campos da tabela fixa
        private JPanel auxCamposCoresFixo = new JPanel(new GridBagLayout());
        
        //scroll das duas tabelas
        private JScrollPane scrollpaneDegrade = new JScrollPane(tableCoresDegrade);
        private JScrollPane scrollpaneFixo = new JScrollPane(tableCoresFixo);
        
        /**
         * Lower bound of the ruler; every fixed range must lie between this and textMaximo.
         */
        private TTextField textMinimo = new TTextField(8, TTextField.DECIMAL, 4);
        private TTextField textMaximo = new TTextField(8, TTextField.DECIMAL, 4);
        /**
         * Width of the average cursor; an empty or zero value is rejected on OK.
         */
        private TTextField textLargura = new TTextField(4, TTextField.INTEIRO);

        /**
         * Position for the next appended fixed row. It starts at 1 and is recomputed after
         * loading, deleting and clearing the table on a min/max change.
         */
        private int posicaoMax;
        /**
         * True only after an OK click that passed validaCampos, because only then does the dialog
         * close; Cancel sets it to false.
         */
        private boolean ok;
        
        /**
         * Min text last accepted. The focus-lost handler asks its question only when the field
         * differs from this snapshot, so leaving the field unchanged never prompts.
         */
        private String valorMinimo;
        private String valorMaximo;
        /**
         * Raised while the min/max confirmation question is open; OK and the fixed-row save button
         * ignore clicks meanwhile.
         */
        private boolean validandoValor;
         
        /**
         * The modal constructors need a Dialog or a Frame owner; any other object, including null,
         * gives null.
         */
        public static DialogoAtributos novaInstancia(Object pai) {
            if (pai instanceof Dialog) {
                return new DialogoAtributos((Dialog) pai);
            } else if (pai instanceof Frame) {
                return new DialogoAtributos((Frame) pai);
            }
            return null;
        }
    
        public DialogoAtributos(Frame pai) {
            super(pai, "Atributos", true);
            iniciar();
        }
        
        public DialogoAtributos(java.awt.Dialog pai) {
            super(pai, "Atributos", true);
            iniciar();
        }
        
        /**
         * Fills the fields from atributos; null leaves the defaults set by iniciar. Rows are
         * appended to whatever the tables already hold.
         */
        public void setAtributos(AtributosReguaMedia atributos) {
            if (atributos != null) {
                comboCorMedia.setCorSelecionada(atributos.getCorMedia());
                textLargura.setText(String.valueOf(atributos.getLarguraMedia()));
                // Bounds are shown with a comma as the decimal separator, and a null bound shows
                // "0,0000".
                textMaximo.setText(atributos.getMaximo() != null ? atributos.getMaximo().toString().replace(".", ",") :"0,0000");
                textMinimo.setText(atributos.getMinimo() != null ? atributos.getMinimo().toString().replace(".", ",") :"0,0000");
                
                // The snapshots are taken from the formatted text, so the focus-lost check
                // compares the field with exactly what was displayed.
                valorMinimo = textMinimo.getText();
                valorMaximo = textMaximo.getText();
                
                // Any type other than "Fixo" (case ignored), including an empty one, loads as
                // gradient.
                if(Funcoes.textoVazio(atributos.getTipoPreenchimento()) || !atributos.getTipoPreenchimento().equalsIgnoreCase("Fixo")) {
                    
                    comboTipoPreenchimento.setSelectedItem("Degradê");
                    atributos.getAtributosReguas().forEach((a) -> {
                        modeloCoresDegrade.addLine(new Object[]{a.getCor(), a.getNome()});
                        // The renderer is set inside the loop, so an empty list leaves column 0
                        // without it until buttonCorOkDegrade adds the first row.
                        tableCoresDegrade.getColumnModel().getColumn(0).setCellRenderer(new ReguaMediaColumnRender());
                    });     
                } else {
                    comboTipoPreenchimento.setSelectedItem("Fixo");
                    atributos.getAtributosReguas().forEach((a) -> {
                        modeloCoresFixo.addLine(new Object[]{a.getPosicao(), a.getCor(), a.getNome(), a.getValorInicial(), a.getValorFinal()});
                        tableCoresFixo.getColumnModel().getColumn(1).setCellRenderer(new ReguaMediaColumnRender());
                        textPosicao.setText(null);
                        // After the loop, posicaoMax is the last row's position plus one;
                        // positions 1, 2, 3 give 4. An empty list leaves the 1 set in
                        // configurarCampoCoresFixo.
                        posicaoMax = a.getPosicao() + 1;
                    });
                    
                }
                
            }
        }
        
        /**
         * Builds a new AtributosReguaMedia from the fields. Only the table of the selected fill
         * type is read, and rows of the other table are left out.
         */
        public AtributosReguaMedia getAtributos() {
            List<AtributosReguaMediaCores> atributosReguas = new ArrayList<>();
            // The row count and, below, the columns read both follow the selected fill type.
            int rowCount = comboTipoPreenchimento.getSelectedItem().toString().equalsIgnoreCase("Fixo") ? modeloCoresFixo.getRowCount() : modeloCoresDegrade.getRowCount();
            for(int i = 0; i < rowCount; i++) {
                
                AtributosReguaMediaCores regua;
                if(comboTipoPreenchimento.getSelectedItem().toString().equalsIgnoreCase("Fixo")) {
                    // Every row gets Constantes.SOLIDO as its line style, and its color comes from
                    // column 1.
                    regua = new AtributosReguaMediaCores(Constantes.SOLIDO,  (Color)modeloCoresFixo.getValueAt(i, 1));
                    // A position cell may hold a number (appended or loaded rows) or the String
                    // copied from textPosicao (edited rows). Going through String.valueOf lets
                    // Integer.valueOf parse either one.
                    regua.setPosicao(Integer.valueOf(String.valueOf(modeloCoresFixo.getValueAt(i, 0))));
                    regua.setNome(String.valueOf(modeloCoresFixo.getValueAt(i, 2)));
                    // Start and end are passed on as the comma text held in the table.
                    regua.setValorInicial(String.valueOf(modeloCoresFixo.getValueAt(i, 3)));
                    regua.setValorFinal(String.valueOf(modeloCoresFixo.getValueAt(i, 4)));
                } else {
                    regua = new AtributosReguaMediaCores(Constantes.SOLIDO,  (Color)modeloCoresDegrade.getValueAt(i, 0));
                    regua.setNome((String)modeloCoresDegrade.getValueAt(i, 1));
                }
                atributosReguas.add(regua);
            }
            
            // Min and max get a scale of four decimals, the width is parsed from its field, and
            // the fill type is passed as the combo's text.
            return new AtributosReguaMedia(
                    new BigDecimal(textMinimo.getText()).setScale(4),
                    new BigDecimal(textMaximo.getText()).setScale(4),
                    Integer.valueOf(textLargura.getText()), 
                    comboCorMedia.getCorSelecionada(),
                    atributosReguas, 
                    comboTipoPreenchimento.getSelectedItem().toString());
        }
        
        public boolean ok() {
            return ok;
        }

        /**
         * Runs on OK and stops at the first failure, showing a warning. The checks run in this
         * order: both bounds filled, bounds different, no minus sign, width filled and non-zero,
         * the chosen table has a row, max not below min, at least two colors, and finally the
         * fixed-range bounds in validaValorMaximoMinimo.
         */
        private boolean validaCampos() {
           if ((!textMinimo.getText().isEmpty() && !textMaximo.getText().isEmpty())) {
                // Equality is tested on the parsed numbers, so "5" and "5.0" count as equal.
                if(new Float(textMinimo.getText()).equals(new Float(textMaximo.getText()))){
                    Funcoes.mensagem(null, "Os valores mínimo e máximo não podem ser iguais.", Funcoes.MENSAGEM_AVISO);
                    return false;
                }
                // A negative value is detected by a minus sign anywhere in the text.
                if(textMinimo.getText().contains("-") || textMaximo.getText().contains("-")){
                    Funcoes.mensagem(null, "Os valores mínimo e máximo não podem ser negativos.", Funcoes.MENSAGEM_AVISO);
                    return false;
                }
                if ((textLargura.getText().isEmpty() || Integer.valueOf(textLargura.getText()) == 0)) {
                    Funcoes.mensagem(null, "Largura do cursor inválida.", Funcoes.MENSAGEM_AVISO);
                    return false;
                } else if ((comboTipoPreenchimento.getSelectedItem().equals("Fixo") && modeloCoresFixo.getRowCount() < 1) ||
                        (comboTipoPreenchimento.getSelectedItem().equals("Degradê") && modeloCoresDegrade.getRowCount() < 1 )  ||
                         textMinimo.getText().isEmpty() || textMaximo.getText().isEmpty() || 
                        textLargura.getText().isEmpty()) {
                    Funcoes.mensagem(null, "Todas informações devem estar preenchidas.", Funcoes.MENSAGEM_AVISO);
                    return false;
                } else if (Float.valueOf(textMaximo.getText()) < Float.valueOf(textMinimo.getText())) {
                    Funcoes.mensagem(null, "O valor máximo não pode ser menor que o mínimo.", Funcoes.MENSAGEM_AVISO);
                    return false;
                } else if((comboTipoPreenchimento.getSelectedItem().equals("Fixo") && modeloCoresFixo.getRowCount() < 2) ||
                    (comboTipoPreenchimento.getSelectedItem().equals("Degradê") && modeloCoresDegrade.getRowCount() < 2)) {
                    Funcoes.mensagem(null, "Para utilização da régua média é necessário no mínimo duas cores.", Funcoes.MENSAGEM_AVISO);
                    return false;
                } else return this.validaValorMaximoMinimo();
            } else {
                Funcoes.mensagem(null, "Os valores mínimo e máximo não podem ser vazios.", Funcoes.MENSAGEM_AVISO);
                return false;
            }
        }
    
        @Override
        public void actionPerformed(ActionEvent e) {
            // One handler for every button; the branches compare the event source.
            Object o = e.getSource();
            if (o == buttonOk || o == buttonCancelar) {
                // ok is set to true on every OK click, but the dialog closes only when validation
                // passes, and a later Cancel sets it back to false. So the caller sees true only
                // with valid fields.
                ok = o == buttonOk;
                if (ok) {
                    // A click while the min/max confirmation question is open does nothing.
                    if(validandoValor)
                        return;
                    if(!this.validaCampos()) {
                        return;
                    }
                    dispose();
                } else {
                    dispose();
                }
            } else if (o == buttonCorDegrade) {
                // The color picker starts from the combo's color. A confirmed color is added to
                // the combo as a custom color and selected.
                DialogoCor dc = DialogoCor.novaInstancia(this, "Configuração de Cor");
                if (dc != null) {
                    dc.setCor(comboCorDegrede.getCorSelecionada());
                    dc.setVisible(true);
                    if (dc.ok()) {
                        comboCorDegrede.setCorPersonalizada(dc.getCor());
                        comboCorDegrede.setCorSelecionada(dc.getCor());
                    }
                }
                
            } else if (o == buttonCor) {
                DialogoCor dc = DialogoCor.novaInstancia(this, "Configuração de Cor");
                if (dc != null) {
                    dc.setCor(comboCorFixo.getCorSelecionada());
                    dc.setVisible(true);
                    if (dc.ok()) {
                        comboCorFixo.setCorPersonalizada(dc.getCor());
                        comboCorFixo.setCorSelecionada(dc.getCor());
                    }
                }
                
            } else //botão de adicionar cor Degradê
              if (o == buttonCorOkDegrade) {
                // If a row was loaded for editing (selecao set by double-click or Space) and a row
                // is still selected, that selected row is overwritten; otherwise a new row is
                // appended.
                if (selecao >= 0 && tableCoresDegrade.getSelectedRow() >= 0) {
                    modeloCoresDegrade.setValueAt(comboCorDegrede.getCorSelecionada(), tableCoresDegrade.getSelectedRow(), 0);
                    modeloCoresDegrade.setValueAt(comboCorDegrede.getNomeCorSelecionada(), tableCoresDegrade.getSelectedRow(), 1);
                    selecao = -1;
                } else
                    modeloCoresDegrade.addLine(new Object[]{comboCorDegrede.getCorSelecionada(), comboCorDegrede.getNomeCorSelecionada()});
                // Edit mode ends in both branches, so the next click appends.
                selecao = -1;
                
                // The renderer is reapplied so that Color cells are drawn by
                // ReguaMediaColumnRender, including when the first row was just added.
                tableCoresDegrade.getColumnModel().getColumn(0).setCellRenderer(new ReguaMediaColumnRender());
                
              } else //botão de adicionar cor Fixo
                if (o == buttonCorOkFixa) {
                    // Nothing changes while the min/max question is open or when
                    // validarInserirCampoCor rejects the values.
                    if(!validandoValor) {
                        if(this.validarInserirCampoCor()) {
                            if(selecao >= 0 && tableCoresFixo.getSelectedRow() >= 0) {
                                // An edit writes to row selecao, the row loaded when edit mode
                                // began. textPosicao keeps that row's position because the user
                                // cannot edit the field.
                                modeloCoresFixo.setValueAt(textPosicao.getText(), selecao, 0);
                                modeloCoresFixo.setValueAt(comboCorFixo.getCorSelecionada(), selecao, 1);
                                modeloCoresFixo.setValueAt(comboCorFixo.getNomeCorSelecionada(), selecao, 2);
                                modeloCoresFixo.setValueAt(textValorInicial.getText().replace(".", ","), selecao, 3);
                                modeloCoresFixo.setValueAt(textValorFinal.getText().replace(".", ","), selecao, 4);
                                selecao = -1;
                            } else if(textPosicao.getText().isEmpty()){
                                // posicaoMax drops to 0 after the Delete handler removes the only
                                // row, so it is pulled back to 1 here.
                                if(posicaoMax <= 0)
                                    posicaoMax = 1;
                                // The new row takes the next position, and its values are stored
                                // with a comma as the decimal separator.
                                modeloCoresFixo.addLine(new Object[]{posicaoMax, comboCorFixo.getCorSelecionada(), comboCorFixo.getNomeCorSelecionada(), textValorInicial.getText().replace(".", ","), textValorFinal.getText().replace(".", ",")});
                                posicaoMax++;
                            }
                            // Clearing the position makes the next save an append rather than an
                            // edit.
                            textPosicao.setText(null);
                            textValorInicial.setText(null);
                            textValorFinal.setText(null);
                            tableCoresFixo.getColumnModel().getColumn(1).setCellRenderer(new ReguaMediaColumnRender());
                            // The snapshots are refreshed so the focus-lost check treats the
                            // current bounds as accepted.
                            valorMinimo = textMinimo.getText();
                            valorMaximo = textMaximo.getText();
                            // Re-enables the fill-type combo that atualizarCor disabled when it
                            // loaded a fixed row.
                            comboTipoPreenchimento.setEnabled(true);
                        }
                    }
                }
        }
        
        /**
         * Checks the start/end of the fixed row being saved before the table changes. Each failing
         * check shows a warning and returns false. The checks against the other rows come last, in
         * validaCamposTabelaFixo.
         */
        private boolean validarInserirCampoCor() {
            
            Boolean retorno = true;
            
            String valorInicial = textValorInicial.getText();
            String valorFinal = textValorFinal.getText();
            
            // Empty fields get one message for both or a message for each, before any parsing.
            if(valorInicial.isEmpty() && valorFinal.isEmpty()) {
                Funcoes.mensagem(null, "Os valores inicial e final não podem ser vazios.", Funcoes.MENSAGEM_AVISO);
                return false;
            } else if(valorInicial.isEmpty()) {
                Funcoes.mensagem(null, "O valor inicial não foi informado.", Funcoes.MENSAGEM_AVISO);
                return false;
            } else if(valorFinal.isEmpty()) {
                Funcoes.mensagem(null, "O valor final não foi informado.", Funcoes.MENSAGEM_AVISO);
                return false;
            } else if((textMinimo.getText().isEmpty() || textMaximo.getText().isEmpty())) {
                Funcoes.mensagem(null, "Os valores mínimo e máximo devem estar preenchidos.", Funcoes.MENSAGEM_AVISO);
                return false;
            } else if(new Float(valorInicial).equals(new Float(valorFinal))){
                Funcoes.mensagem(null, "Os valores mínimo e máximo não podem ser iguais.", Funcoes.MENSAGEM_AVISO);
                return false;
            }
            else if(valorInicial.contains("-") || valorFinal.contains("-")){
                Funcoes.mensagem(null, "Os valores mínimo e máximo não podem ser negativos.", Funcoes.MENSAGEM_AVISO);
                return false;
            } else if(Float.valueOf(valorFinal) < Float.valueOf(valorInicial)) {
                Funcoes.mensagem(null, "Valor inicial maior que valor final.", Funcoes.MENSAGEM_AVISO);
                return false;
            } else if(new Float(valorInicial) < new Float(textMinimo.getText()) || new Float(valorFinal) > new Float(textMaximo.getText())) {
                Funcoes.mensagem(null, "Valores inicial e final devem estar entre os valores mínimo e máximo.", Funcoes.MENSAGEM_AVISO);
                return false;
            }
            
            retorno = validaCamposTabelaFixo(valorInicial, valorFinal);
            
            return retorno; 
        }

        /**
         * Compares the candidate range with every fixed row. The bounds are inclusive, so two
         * ranges may not share an endpoint.
         */
        private Boolean validaCamposTabelaFixo (String valorInicial, String valorFinal) {
            for (int i = 0; i < modeloCoresFixo.getRowCount(); i++) {
                // Table text uses a comma as the decimal separator. Dots are dropped and the comma
                // becomes a point, so "12,5000" becomes "12.5000" for BigDecimal.
                String inicio = String.valueOf(modeloCoresFixo.getValueAt(i, 3)).replace(".", "").replace(",", ".");
                String fim = String.valueOf(modeloCoresFixo.getValueAt(i, 4)).replace(".", "").replace(",", ".");
                BigDecimal valorInicialLinha = new BigDecimal(inicio).setScale(4);
                BigDecimal valorFinalLinha = new BigDecimal(fim).setScale(4);

                // Overlap is checked both ways: an endpoint of the row inside the new range, or an
                // endpoint of the new range inside the row. Example: row 10 to 20 and new 20 to 30
                // collide because 20 lies in both, while 20,0001 to 30 passes.
                boolean isValorInicialLinhaBetween = isBetween(valorInicialLinha, new BigDecimal(valorInicial), new BigDecimal(valorFinal));
                boolean isValorFinalLinhaBetween = isBetween(valorFinalLinha, new BigDecimal(valorInicial), new BigDecimal(valorFinal));

                boolean isValorInicialBetween = isBetween(new BigDecimal(valorInicial), valorInicialLinha, valorFinalLinha);
                boolean isValorFinalBetween = isBetween(new BigDecimal(valorFinal), valorInicialLinha, valorFinalLinha);

                String posicaoLinha = String.valueOf(modeloCoresFixo.getValueAt(i, 0));

                // When editing, the row whose position equals textPosicao is the edited row
                // itself, so it is skipped in the overlap check.
                if ((textPosicao.getText().isEmpty() || 
                        !Integer.valueOf(posicaoLinha).equals(Integer.valueOf(textPosicao.getText())))
                        && (isValorInicialLinhaBetween || isValorFinalLinhaBetween
                        || isValorInicialBetween|| isValorFinalBetween)) {
                    Funcoes.mensagem(null, "Valor já cadastrado na posição " + modeloCoresFixo.getValueAt(i, 0), Funcoes.MENSAGEM_AVISO);
                    return false;
                }

                // When editing position p, the row at p+1 must start above the new end. Example:
                // editing 2 with end 25 while row 3 starts at 25 is rejected.
                if(!textPosicao.getText().isEmpty() && Integer.valueOf(posicaoLinha).equals(Integer.valueOf(textPosicao.getText()) + 1)
                    && new BigDecimal(valorFinal).compareTo(valorInicialLinha) >= 0) {
                    Funcoes.mensagem(null, "Valor final é maior que o valor inicial inserido na próxima posição", Funcoes.MENSAGEM_AVISO);
                    return false;
                }

                // When editing position p, the row at p-1 must end below the new start.
                if(!textPosicao.getText().isEmpty() && Integer.valueOf(posicaoLinha).equals(Integer.valueOf(textPosicao.getText()) - 1)
                    && new BigDecimal(valorInicial).compareTo(valorFinalLinha) <= 0) {
                    Funcoes.mensagem(null, "Valor inicial é menor que o valor final inserido na posição anterior", Funcoes.MENSAGEM_AVISO);
                    return false;
                }

                // When appending, the last row in table order is the reference: the new start must
                // exceed its end. If the last row ends at 20, a new start of 20 is rejected.
                if(i == (modeloCoresFixo.getRowCount() - 1) && textPosicao.getText().isEmpty()
                    && new BigDecimal(valorInicial).compareTo(valorFinalLinha) <= 0) {
                    Funcoes.mensagem(null, "Valor inicial é menor que o último valor inserido", Funcoes.MENSAGEM_AVISO);
                    return false;
                }
            }
            return true;
        }
        
        /**
         * Applies to fixed fill only. The first row's start must not be below min, and the last
         * row's end must not be above max. validaCampos calls this after ensuring at least two
         * rows, so rows 0 and last exist.
         */
        private boolean validaValorMaximoMinimo() {
            if(comboTipoPreenchimento.getSelectedItem().equals("Fixo")) {
                String valorMinimoModelo = String.valueOf(modeloCoresFixo.getValueAt(0, 3)).replace(".", "").replace(",", ".");
                String valorMaximoModelo = String.valueOf(modeloCoresFixo.getValueAt(modeloCoresFixo.getRowCount()-1, 4)).replace(".", "").replace(",", ".");

                // Example: min 10 with a first row starting at 5 gives a negative compareTo and is
                // rejected.
                if(new BigDecimal(valorMinimoModelo).compareTo(new BigDecimal(textMinimo.getText())) < 0) {
                    Funcoes.mensagem(null, "Valor minimo é maior que o primeiro valor inicial inserido", Funcoes.MENSAGEM_AVISO);
                    return false;
                }
                if(new BigDecimal(valorMaximoModelo).compareTo(new BigDecimal(textMaximo.getText())) > 0) {
                    Funcoes.mensagem(null, "Valor Máximo é menor que o último valor final inserido", Funcoes.MENSAGEM_AVISO);
                    return false;
                }
            }
            
            return true;
        }
        
       /**
        * Both ends are inclusive: 10 is between 10 and 20, and so is 20.
        */
       boolean isBetween(BigDecimal value, BigDecimal min, BigDecimal max) {
            return value.compareTo(min) >= 0 &&
                   value.compareTo(max) <= 0;
        }
        
        /**
         * Builds the dialog once from the constructors. setAtributos relies on it having set the
         * table models (their column models supply the renderer columns) and posicaoMax.
         */
        private void iniciar() {
            // The window's close button does nothing, so only OK and Cancel dispose the dialog and
            // ok always reflects a button.
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            setPreferredSize(new Dimension(490, 480));
            setSize(new Dimension(490, 480));
            
            //Primeira Seção de atributos
            GridBagConstraints cons, cons1;
            
            //criação da seção de Configuração dos atributos gerais
            cons1 = new GridBagConstraints();
            cons1.fill = GridBagConstraints.NONE;
            cons1.insets = new Insets(3, 1, 3, 1);
            cons1.anchor = GridBagConstraints.NORTH;
            cons1.gridx = 0;
            cons1.gridy = 0;
            cons1.weightx = 0;
            cons1.weighty = 0.5;
            
            //Criação do campos de informação do cursor
            JPanel painelCursorMedia = new JPanel(new GridBagLayout());
            
            // The width and cursor-color fields go in their own titled panel, placed beside the
            // values panel in painelInfo.
            this.configurePainelCursorMedia(painelCursorMedia);
            
            //Criação do campos de informação do valor
            JPanel painelInfoValor = new JPanel(new GridBagLayout());
            painelInfoValor.setSize(new Dimension(230, 70));
            painelInfoValor.setPreferredSize(new Dimension(230, 70));
            painelInfoValor.setMinimumSize(new Dimension(230, 70));
            painelInfoValor.setBorder(new TitledBorder("Valores"));
            
            this.configureInfoValor(painelInfoValor);
            
            
            //Painel com as informações de valor e cursor
            cons1.gridy = 0;
            cons1.gridx = 2;
            JPanel painelInfo = new JPanel(new GridBagLayout());
            painelInfo.setSize(new Dimension(470, 70));
            painelInfo.setPreferredSize(new Dimension(470, 70));
            painelInfo.setMinimumSize(new Dimension(470, 70));
            cons1.gridx = 0;
            cons1.gridy = 0;
            cons1.gridwidth = 1;
            cons1.gridheight = 1;
            cons1.weightx = 0.0;
            cons1.weighty = 1.0;
            painelInfo.add(painelInfoValor, cons1);
            
            cons1.gridx = 1;
            cons1.gridy = 0;
            painelInfo.add(painelCursorMedia, cons1);

            //criação da area de cores
            cons1.gridy = 1;
            
            scrollpaneDegrade.setSize(new Dimension(470, 220));
            scrollpaneDegrade.setPreferredSize(new Dimension(470, 220));
            scrollpaneDegrade.setMinimumSize(new Dimension(470, 220));

            // add() on the dialog returns the scroll pane, and painelCores.add then takes it. A
            // Swing component has a single parent, so the scroll pane ends up inside painelCores.
            painelCores.add(add(scrollpaneDegrade), cons1);
            
            cons1.gridy = 2;
            scrollpaneFixo.setSize(new Dimension(470, 230));
            scrollpaneFixo.setPreferredSize(new Dimension(470, 230));
            scrollpaneFixo.setMinimumSize(new Dimension(470, 230));
            
            painelCores.add(add(scrollpaneFixo), cons1);
            // Gradient is the view shown at start; the fixed table stays hidden until the type
            // changes.
            scrollpaneFixo.setVisible(false);
            
            //criação dos botões
            JPanel panel = ComponenteFactory.novoJPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3), BorderFactory.createEtchedBorder());
            
            this.setTitle("Configuração da régua");
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(panel, BorderLayout.SOUTH);
            
            panel.add(buttonOk);
            panel.add(buttonCancelar);
            getContentPane().add(panel = new JPanel(new GridBagLayout()), BorderLayout.NORTH);
            cons = new GridBagConstraints();
            cons.fill = GridBagConstraints.NONE;
            cons.gridx = 0;
            cons.gridy = 0;
            panel.add(painelInfo, cons);
            
            // The sections are stacked in the north grid: info at row 0, fill type at row 1,
            // colors at row 2.
            this.configurePainelConfiguracao();
            
            cons.gridy = 1;
            panel.add(painelConfiguracao, cons);
            
            this.configurePainelCoresDegrade();
            
            cons.gridy = 2;
            
            panel.add(painelCores, cons);

            // Switching the type only swaps which field row and table are visible. Both tables
            // keep their rows, and getAtributos reads the table of the selected type.
            this.comboTipoPreenchimento.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if(comboTipoPreenchimento.getSelectedItem().toString().equalsIgnoreCase("Degradê")){
                        auxCamposCoresDegrade.setVisible(true);
                        scrollpaneDegrade.setVisible(true);
                        scrollpaneFixo.setVisible(false);
                        auxCamposCoresFixo.setVisible(false); 
                    } else { //Fixo
                        auxCamposCoresDegrade.setVisible(false);
                        auxCamposCoresFixo.setVisible(true);
                        scrollpaneDegrade.setVisible(false);
                        scrollpaneFixo.setVisible(true);
                    }
                }
            });

            // pack sizes the dialog from the preferred sizes set above, and then the dialog is
            // centered.
            pack();
            ScreenUtil.centralizar(this);

        }

        /**
         * Two label/field rows: min at grid row 0 and max at grid row 1, with the fields anchored
         * east.
         */
        private void configureInfoValor(JPanel painelInfoValor) {
            GridBagConstraints cons1 = new GridBagConstraints();
            //campos
            //campo mínimo
            cons1.fill = GridBagConstraints.NONE;
            cons1.anchor = GridBagConstraints.WEST;
            cons1.gridx = 0;
            cons1.gridy = 0;
            cons1.weightx = 0;
            cons1.weighty = 0;
            painelInfoValor.add(ComponenteFactory.novoJLabel("Mínimo: ", new Dimension(200, 20)), cons1);
            cons1.gridx = 1;
            cons1.weightx = 1;
            
            cons1.anchor = GridBagConstraints.EAST;
            
            Dimension dimensaoPadrao = new Dimension(95, 20);
            textMinimo.setPreferredSize(dimensaoPadrao);
            textMinimo.setSize(dimensaoPadrao);
            textMinimo.setMinimumSize(dimensaoPadrao);
            
            painelInfoValor.add(textMinimo, cons1);
            
            //campo máximo
            cons1.gridx = 0;
            cons1.gridy = 1;
            
            cons1.anchor = GridBagConstraints.WEST;
            
            painelInfoValor.add(ComponenteFactory.novoJLabel("Máximo: ", new Dimension(200, 20)), cons1);
            
            cons1.gridx = 1;
            cons1.anchor = GridBagConstraints.EAST;
            textMaximo.setPreferredSize(dimensaoPadrao);
            textMaximo.setSize(dimensaoPadrao);
            textMaximo.setMinimumSize(dimensaoPadrao);
            painelInfoValor.add(textMaximo, cons1);     
        }

        /**
         * Width at grid row 0 and cursor color at grid row 1. The color starts black unless
         * setAtributos sets another.
         */
        private void configurePainelCursorMedia(JPanel painelCursorMedia) {
        
            GridBagConstraints cons1 = new GridBagConstraints();
            //campos
            //Largura
            cons1.fill = GridBagConstraints.NONE;
            cons1.anchor = GridBagConstraints.WEST;
            painelCursorMedia.setSize(new Dimension(230, 70));
            painelCursorMedia.setPreferredSize(new Dimension(230, 70));
            painelCursorMedia.setMinimumSize(new Dimension(230, 70));
            painelCursorMedia.setBorder(new TitledBorder("Cursor de média"));
            
            painelCursorMedia.add(ComponenteFactory.novoJLabel("Largura: ", new Dimension(180, 20)), cons1);
            
            cons1.gridx = 1;
            cons1.weightx = 0.5;
            
            cons1.anchor = GridBagConstraints.EAST;
            textLargura.setPreferredSize(new Dimension(110, 20));
            textLargura.setSize(new Dimension(110, 20));
            textLargura.setMinimumSize(new Dimension(110, 20));
            painelCursorMedia.add(textLargura, cons1);
            
            //Cor
            cons1.gridx = 0;
            cons1.gridy = 1;
            cons1.weightx = 0;
            cons1.weighty = 0.5;
            
            cons1.anchor = GridBagConstraints.WEST;
            
            painelCursorMedia.add(ComponenteFactory.novoJLabel("Cor: ", new Dimension(130, 20)), cons1);
            cons1.gridx = 1;
            cons1.weightx = 0.5;
            
            cons1.anchor = GridBagConstraints.EAST;
            comboLinha.setRenderer(new StrokeComboBoxRenderer());
            comboCorMedia.setPreferredSize(new Dimension(110, 20));
            comboCorMedia.setSize(new Dimension(110, 20));
            comboCorMedia.setMinimumSize(new Dimension(110, 20));
            comboCorMedia.setCorSelecionada(Color.black);
            painelCursorMedia.add(comboCorMedia, cons1);     
        
            
        }
        
        /**
         * Sets up the titled Cores panel and both field rows. buttonCor and buttonCorOkFixa are
         * put in aux1 first, but configurarCampoCoresFixo runs afterwards and adds them to
         * auxCamposCoresFixo, which becomes their parent.
         */
        private void configurePainelCoresDegrade() {
            aux1.add(buttonCor, BorderLayout.CENTER);
            aux1.add(buttonCorOkFixa, BorderLayout.EAST);

            painelCores.setBorder(new TitledBorder("Cores"));
            painelCores.setSize(new Dimension(460, 280));
            painelCores.setPreferredSize(new Dimension(460, 280));
            painelCores.setMinimumSize(new Dimension(460, 280));
        
            //criação da area de adicionar cores Degradê
            
            auxCamposCoresDegrade.setSize(new Dimension(450, 25));
            auxCamposCoresDegrade.setPreferredSize(new Dimension(450, 25));
            auxCamposCoresDegrade.setMinimumSize(new Dimension(450, 25));
            
            auxCamposCoresFixo.setSize(new Dimension(450, 70));
            auxCamposCoresFixo.setPreferredSize(new Dimension(450, 70));
            auxCamposCoresFixo.setMinimumSize(new Dimension(450, 70));
            
            this.configurarCampoCoresDegrade();
            this.configurarCampoCoresFixo();
            
            GridBagConstraints cons1 = new GridBagConstraints();
            cons1.fill = GridBagConstraints.NORTH;
            cons1.anchor = GridBagConstraints.NORTH;
            cons1.insets = new Insets(3, 1, 3, 1);
            cons1.gridx = 0;
            cons1.gridy = 0;
            // Both field rows sit in the same cell, and only one of them is visible at a time.
            cons1.gridwidth = GridBagConstraints.REMAINDER;
            cons1.gridheight = 1;
            cons1.weighty = 1.0;
            cons1.weightx = 0.5;
                        
            painelCores.add(auxCamposCoresDegrade, cons1); 
            painelCores.add(auxCamposCoresFixo, cons1); 
            auxCamposCoresFixo.setVisible(false);
        }
        
        /**
         * Attaches the fixed model, registers the min/max and fixed-table listeners, and lays out
         * the label row above the field row.
         */
        private void configurarCampoCoresFixo() {
            //configuração da tabela
            tableCoresFixo.setModel(modeloCoresFixo);
            modeloCoresFixo.setColumnSize(new int[]{60, 30, 0, 70, 70}, tableCoresFixo);
            this.configurarListeners();
            
            //Criação da sessão de configuração dos valores de cor fixo
            buttonCorOkFixa.setPreferredSize(new Dimension(35, 20));
            buttonCorOkFixa.setSize(new Dimension(35, 20));
            buttonCorOkFixa.setMinimumSize(new Dimension(35, 20));
            
            buttonCor.setPreferredSize(new Dimension(23, 20));
            buttonCor.setSize(new Dimension(23, 20));
            buttonCor.setMinimumSize(new Dimension(23, 20));
            
            comboCorFixo.setPreferredSize(new Dimension(180, 20));
            comboCorFixo.setSize(new Dimension(180, 20));
            comboCorFixo.setMinimumSize(new Dimension(180, 20));
            
            textPosicao.setPreferredSize(new Dimension(50, 20));
            textPosicao.setSize(new Dimension(50, 20));
            textPosicao.setMinimumSize(new Dimension(50, 20));
            
            textValorInicial.setPreferredSize(new Dimension(80, 20));
            textValorInicial.setSize(new Dimension(80, 20));
            textValorInicial.setMinimumSize(new Dimension(80, 20));
            
            textValorFinal.setPreferredSize(new Dimension(80, 20));
            textValorFinal.setSize(new Dimension(80, 20));
            textValorFinal.setMinimumSize(new Dimension(80, 20));
            
            GridBagConstraints cons = new GridBagConstraints();
            cons.anchor = GridBagConstraints.WEST;
            cons.gridx = 0;
            cons.gridy = 0;
            auxCamposCoresFixo.add(labelPosicao, cons);
            cons.gridx = 1;
            auxCamposCoresFixo.add(labelCor, cons);
            cons.gridx = 3;
            auxCamposCoresFixo.add(labelValorInicial, cons);
            cons.gridx = 4;
            auxCamposCoresFixo.add(labelValorFinal, cons);
            
            cons.gridx = 0;
            cons.gridy = 1;
            auxCamposCoresFixo.add(textPosicao, cons);
            // The position cannot be typed; it comes only from a loaded row or from posicaoMax on
            // append.
            textPosicao.setEditable(false);
            textPosicao.setEnabled(false);
            // Starting value before any load; setAtributos may raise it.
            posicaoMax = 1;
            cons.gridx = 1;
            auxCamposCoresFixo.add(comboCorFixo, cons);
            cons.gridx = 2;
            auxCamposCoresFixo.add(buttonCor, cons);
            cons.gridx = 3;
            auxCamposCoresFixo.add(textValorInicial, cons);
            cons.gridx = 4;
            auxCamposCoresFixo.add(textValorFinal, cons);
            cons.gridx = 5;
            auxCamposCoresFixo.add(buttonCorOkFixa, cons);
            
        }

        /**
         * Registers the min/max focus checks and the fixed table's key and mouse handlers; the
         * gradient table gets its own in configurarCampoCoresDegrade.
         */
        private void configurarListeners() {
            
            textMinimo.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {}

                @Override
                public void focusLost(FocusEvent e) {
                    // If focus moves to a button labelled "Cancelar", no question is asked, so
                    // cancelling never prompts.
                    boolean isCancelar = e.getOppositeComponent() instanceof JButton ? ((JButton) e.getOppositeComponent()).getText().equalsIgnoreCase("Cancelar") : false;
                    // The question is asked only in fixed mode, when the text differs from the
                    // last accepted value and the fixed table has rows.
                    if(!isCancelar && comboTipoPreenchimento.getSelectedItem().toString().equalsIgnoreCase("Fixo") 
                            && !textMinimo.getText().equalsIgnoreCase(valorMinimo) && tableCoresFixo.getRowCount() > 0) {
                        validandoValor = true;
                        int resposta = Funcoes.mensagem(null, "Ao alterar os valores mínimo ou máximo,"
                                + " as cores configuradas serão perdidas. Deseja continuar?", Funcoes.MENSAGEM_PERGUNTA);
                        // NO_OPTION puts back the previous text. Any other answer clears
                        // every fixed row and restarts numbering at 1.
                        if(resposta == JOptionPane.NO_OPTION) {
                            textMinimo.setText(valorMinimo.replace(".", ","));
                        } else {
                            modeloCoresFixo.clear();
                            posicaoMax = 1;
                        }
                        validandoValor = false;
                    }
                }
            });
            
            textMaximo.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {}

                @Override
                public void focusLost(FocusEvent e) {
                    // Same check for max as for min, with the valorMaximo snapshot.
                    boolean isCancelar = e.getOppositeComponent() instanceof JButton ? ((JButton) e.getOppositeComponent()).getText().equalsIgnoreCase("Cancelar") : false;
                    if(!isCancelar && comboTipoPreenchimento.getSelectedItem().toString().equalsIgnoreCase("Fixo") 
                            && !textMaximo.getText().equalsIgnoreCase(valorMaximo) && tableCoresFixo.getRowCount() > 0) {
                        validandoValor = true;
                        int resposta = Funcoes.mensagem(null, "Ao alterar os valores mínimo ou máximo,"
                                + " as cores configuradas serão perdidas. Deseja continuar?", Funcoes.MENSAGEM_PERGUNTA);
                        if(resposta == JOptionPane.NO_OPTION) {
                            textMaximo.setText(valorMaximo.replace(".", ","));
                        } else {
                            modeloCoresFixo.clear();
                            posicaoMax = 1;
                        }
                        validandoValor = false;
                    }
                }
            });
            
            // Delete removes the selected fixed row after confirmation and renumbers the rows
            // after it; Space loads the row for editing.
            tableCoresFixo.addKeyListener(new KeyAdapter() {
            
                @Override     
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_DELETE && tableCoresFixo.getSelectedRow() > -1) {
                        if (Funcoes.mensagem(null, "Deseja excluir a cor selecionada?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                            // Renumbering example: positions 1, 2, 3, 4 with row index 1 deleted.
                            // Rows 0 and 1 leave posicao at 2, rows 2 and 3 become 2 and 3,
                            // posicaoMax becomes 5, and after the removal and the decrement it is
                            // 4.
                            int linhaRemovida = tableCoresFixo.getSelectedRow();
                            int posicao = 0;
                            // With a single row, posicaoMax becomes 1 and then 0 after the
                            // decrement; the save handler raises it back to 1 on the next append.
                            if(tableCoresFixo.getRowCount() == 1)
                                posicaoMax = 1;
                            else {
                                for(int i = 0; i < modeloCoresFixo.getRowCount(); i++) {
                                    if(i > linhaRemovida) {
                                        modeloCoresFixo.setValueAt(posicao, i, 0);
                                        posicao++;
                                    } else {
                                        posicao = Integer.valueOf(String.valueOf(modeloCoresFixo.getValueAt(i, 0)));
                                    }
                                }
                                posicaoMax = (posicao + 1);
                            }
                            
                            modeloCoresFixo.removeLine(linhaRemovida);
                            posicaoMax--;
                        } 
                    }
                    // Space enters edit mode the same way a double-click does.
                    if (e.getKeyCode() == KeyEvent.VK_SPACE && tableCoresFixo.getSelectedRow() > -1) {
                        
                        selecao = tableCoresFixo.getSelectedRow();
                        atualizarCor(false);
                    }
                } 

            });
        
            // A double-click on a selected fixed row loads it into the fields for editing.
            tableCoresFixo.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2 && tableCoresFixo.getSelectedRow() > -1) {
                        selecao = tableCoresFixo.getSelectedRow();
                        atualizarCor(false);
                    }
                }
                
            });
            
        }
                
        /**
         * The gradient table has no header. Delete removes a row without renumbering, since
         * gradient rows have no position, and Space or a double-click loads the row's color.
         */
        private void configurarCampoCoresDegrade() {
            //configuração da tabela
            tableCoresDegrade.setModel(modeloCoresDegrade);
            tableCoresDegrade.setTableHeader(null);
            modeloCoresDegrade.setColumnSize(new int[]{30, 0}, tableCoresDegrade);
            
            tableCoresDegrade.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_DELETE && tableCoresDegrade.getSelectedRow() > -1) {
                        if (Funcoes.mensagem(null, "Deseja excluir a cor selecionada?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                            modeloCoresDegrade.removeLine(tableCoresDegrade.getSelectedRow());
                        } 
                    }   
                    if (e.getKeyCode() == KeyEvent.VK_SPACE && tableCoresDegrade.getSelectedRow() > -1) {

                        selecao = tableCoresDegrade.getSelectedRow();
                        atualizarCor(true);
                    }  
                }
                
            });
        
            tableCoresDegrade.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2 && tableCoresDegrade.getSelectedRow() > -1) {
                        selecao = tableCoresDegrade.getSelectedRow();
                        atualizarCor(true);
                    }
                }
                
            });
            
            //Criação da sessão de configuração dos valores de cor
            buttonCorOkDegrade.setPreferredSize(new Dimension(35, 20));
            buttonCorOkDegrade.setSize(new Dimension(35, 20));
            buttonCorOkDegrade.setMinimumSize(new Dimension(35, 20));
            
            buttonCorDegrade.setPreferredSize(new Dimension(23, 20));
            buttonCorDegrade.setSize(new Dimension(23, 20));
            buttonCorDegrade.setMinimumSize(new Dimension(23, 20));
            
            GridBagConstraints cons1 = new GridBagConstraints();
            cons1.anchor = GridBagConstraints.WEST;
            
            cons1.gridx = 0;
            cons1.gridy = 0;
            
            comboCorDegrede.setPreferredSize(new Dimension(390, 20));
            comboCorDegrede.setSize(new Dimension(390, 20));
            comboCorDegrede.setMinimumSize(new Dimension(390, 20));
            
            auxCamposCoresDegrade.add(comboCorDegrede, cons1);
            cons1.gridx = 1;
            auxCamposCoresDegrade.add(buttonCorDegrade, cons1);
            cons1.gridx = 2;
            auxCamposCoresDegrade.add(buttonCorOkDegrade, cons1);
        }
        
        /**
         * Fill-type row, with the label anchored west and the combo anchored east.
         */
        private void configurePainelConfiguracao() {
            painelConfiguracao.setBorder(new TitledBorder("Régua"));
            painelConfiguracao.setSize(new Dimension(460, 50));
            painelConfiguracao.setPreferredSize(new Dimension(460, 50));
            painelConfiguracao.setMinimumSize(new Dimension(460, 50));
            
            GridBagConstraints cons1 = new GridBagConstraints();
            cons1.fill = GridBagConstraints.NORTH;
            cons1.anchor = GridBagConstraints.WEST;
            cons1.insets = new Insets(3, 1, 3, 1);
            cons1.gridx = 0;
            cons1.gridy = 1;
            cons1.gridwidth = 1;
            cons1.gridheight = 1;
            cons1.weightx = 0;
            cons1.weighty = 0.5;
            
            //configuração do tipo de preenchimento
            painelConfiguracao.add(ComponenteFactory.novoJLabel("Tipo preenchimento: ", new Dimension(50, 20)), cons1);
            cons1.gridx = 1;
            cons1.weightx = 0.5;
            comboTipoPreenchimento.setPreferredSize(new Dimension(200, 20));
            comboTipoPreenchimento.setSize(new Dimension(200, 20));
            comboTipoPreenchimento.setMinimumSize(new Dimension(200, 20));           
            cons1.anchor = GridBagConstraints.EAST;
            painelConfiguracao.add(comboTipoPreenchimento, cons1);
        }
        
        /**
         * Copies the selected row into the edit fields. For a gradient row only the color is
         * loaded, and the name is taken from the combo when the row is saved. A fixed row also
         * loads its position and range, and the type combo stays disabled until the row is saved.
         */
        private void atualizarCor(boolean isDegrade) {
            if (isDegrade) {
                comboCorDegrede.setCorSelecionada((Color)modeloCoresDegrade.getValueAt(tableCoresDegrade.getSelectedRow(), 0));
            } else {
                textPosicao.setText(modeloCoresFixo.getValueAt(tableCoresFixo.getSelectedRow(), 0).toString());
                comboCorFixo.setCorSelecionada((Color)modeloCoresFixo.getValueAt(tableCoresFixo.getSelectedRow(), 1));
                textValorInicial.setText(modeloCoresFixo.getValueAt(tableCoresFixo.getSelectedRow(), 3).toString());
                textValorFinal.setText(modeloCoresFixo.getValueAt(tableCoresFixo.getSelectedRow(), 4).toString());
                comboTipoPreenchimento.setEnabled(false);
            }
        }
    }
}
