/*
 * Collects, for a group of exams billed together under one agreement, the guide number, guide date
 * and validity of each exam in a modal table dialog. The caller creates the dialog through
 * novaInstancia or a constructor, sets the per-guide limit, the agreement and the counts of guides
 * already in use, and adds rows with adicionarExame. It then shows the dialog and reads the result
 * back with getGuiasConfiguradas. The user selects a row with Space or a double click, fills the
 * guide fields below the header labels and presses the small OK button. adicionarGuia checks the
 * guide against the limit and the validity rules, then writes it into that row and into as many
 * blank rows after it as the guide still has room for. The dialog's own OK is refused while any
 * row lacks a guide and is not flagged "Deve".
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.comum.Acesso;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.recepcao.Requisicao;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 *
 * Quando o paciente possui um convênio que preenche guias de convênio de acordo com o agrupamento de convênio,
 * essa classe irá solicitar quais são os números das guias para cada agrupamento e quantos exames podem ser
 * ligados por guia
 */
public class SolicitarGuiasAgrupamento extends AbstractDialogoOKCancelar {

    /**
     * Column indexes into modelo. Each row holds the exam code, the description, a DadosMaterial,
     * the guide text, the guide date text, the validity text and a Boolean "Deve" flag, in that
     * order.
     */
    private static int COLUNA_CODIGO = 0;
    private static int COLUNA_DESCRICAO = 1;
    private static int COLUNA_MATERIAL = 2;
    private static int COLUNA_GUIA = 3;

    private static int COLUNA_DATA_GUIA = 4;
    private static int COLUNA_VALIDADE_GUIA = 5;

    private static int COLUNA_DEVEGUIA = 6;

    private final JLabel label1 = new JLabel("Os exames a seguir formam um agrupamento para faturamento.");

    private final JLabel label2 = new JLabel("A quantidade de exames não pode exceder as guias informadas.");

    /**
     * Table model for the exam rows. All values are stored as display text, apart from the
     * material and the Deve flag.
     */
    private final ModeloGridTable modelo = new ModeloGridTable(new String[]{"Código", "Exame", "Mat.", "Guia", "Data", "Validade", "Deve"}) {
        @Override
        public Class getColumnClass(int c) {
            // Takes the class of row 0's value. With an empty table it falls back to Boolean for
            // the Deve column and String for the rest. Because adicionarExame stores a Boolean,
            // the Deve column renders as a checkbox.
            return getValueAt(0, c) != null ? getValueAt(0, c).getClass() : (c == COLUNA_DEVEGUIA ? Boolean.class : String.class);
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Only the Deve flag can be edited in place, and only for users granted
            // Requisicao.ACESSO_DEVE_GUIA. Guide, date and validity change only through
            // adicionarGuia.
            return col == COLUNA_DEVEGUIA && Acesso.getAcesso(Requisicao.ACESSO_DEVE_GUIA);
        }

    };

    private final JTable tabela = new JTable(modelo);

    /**
     * Header labels showing the code, description and material abbreviation of the row under edit.
     * editarLinha fills them and adicionarGuia blanks them.
     */
    private final JLabel labelCodigo = ComponenteFactory.novoJLabel("", new Dimension(80, 20), new TitledBorder(""));

    private final JLabel labelExame = ComponenteFactory.novoJLabel("", new Dimension(100, 20), new TitledBorder(""));

    private final JLabel labelMaterial = ComponenteFactory.novoJLabel("", new Dimension(80, 20), new TitledBorder(""));

    /**
     * Registers this dialog as listener, so its clicks reach actionPerformed and from there
     * adicionarGuia.
     */
    private final JButton buttonOKGuia = ComponenteFactory.novoJButton("OK", this);

    private final TTextField textGuia = new TTextField(20);

    /**
     * Date-mode field, filled by typing or by the picker that opens from F2 or
     * buttonBuscaDataGuia.
     */
    private final TTextField textDataGuia = new TTextField(10, TTextField.DATA);
    
    private final TTextField textValidadeGuia = new TTextField(10, TTextField.DATA);

    private final JButton buttonBuscaDataGuia = ComponenteFactory.novoJButton(this, true);
    
    private final JButton buttonBuscaValidadeGuia = ComponenteFactory.novoJButton(this, true);
    
    /**
     * Index of the row that the guide fields apply to, or -1 when no row is selected for editing.
     * adicionarGuia does not touch the table while this is -1.
     */
    private int linhaSendoAlterada = -1;

    /**
     * Upper-cased guide number mapped to the count supplied through adicionaContagemGuia.
     * validaNovaGuia reads it with an upper-cased key, so the lookup ignores case.
     */
    private final HashMap<String, Integer> contagemGuias = new HashMap<String, Integer>();

    // Quantos exames por guia do convenio
    private int numeroMaximoExamesPorGuia = 0;

    /**
     * When null, testaValidadeGuia accepts any dates.
     */
    private DadosConvenios dadosConvenio = null;

    /**
     * Together with diasValidade this decides three modes. If false, no validity is kept. If true
     * with diasValidade 0, the user types the validity. If true with diasValidade above 0, the
     * validity is the guide date plus that many days.
     */
    private boolean isExigeValidade = false;

    private int diasValidade = 0;
    
    private Date dataRequisicao = null;
    
    /**
     * Returns null when the parent is neither a Frame nor a Dialog, so callers must check the
     * result before showing it.
     */
    public static SolicitarGuiasAgrupamento novaInstancia(Object pai, boolean isExigeValidade, int diasValidade, Date dataRequisicao){
    	if(pai instanceof Frame)
    		return new SolicitarGuiasAgrupamento((Frame)pai, isExigeValidade, diasValidade, dataRequisicao);
    	else if(pai instanceof Dialog)
    		return new SolicitarGuiasAgrupamento((Dialog)pai, isExigeValidade, diasValidade, dataRequisicao);
    	else
    		return null;
    }

    public SolicitarGuiasAgrupamento(Frame pai, boolean isExigeValidade, int diasValidade, Date dataRequisicao) {
        super(pai, "Guias para agrupamento");
        this.isExigeValidade = isExigeValidade;
        this.diasValidade = diasValidade;
        this.dataRequisicao = dataRequisicao;
        // Called last because the layout reads isExigeValidade and diasValidade to decide whether
        // the validity field is built.
        montaTela();
    }
    
    public SolicitarGuiasAgrupamento(Dialog pai, boolean isExigeValidade, int diasValidade, Date dataRequisicao) {
        super(pai, "Guias para agrupamento");
        this.isExigeValidade = isExigeValidade;
        this.diasValidade = diasValidade;
        this.dataRequisicao = dataRequisicao;
        montaTela();
    }

    /**
     * A value of zero or less disables the limit: validaNovaGuia then returns 0, and adicionarGuia
     * fills only the edited row.
     */
    public void setNumeroMaximoExamesPorGuia(int numeroMaximoExamesPorGuia) {
        this.numeroMaximoExamesPorGuia = numeroMaximoExamesPorGuia;
    }

    public void setDadosConvenio(DadosConvenios dados) {
        this.dadosConvenio = dados;
    }

    private void montaTela() {
        setSize(new Dimension(650, 400));
        setLocationRelativeTo(getParent());
        setModal(true);
        // Width for each of the seven columns, in column order.
        modelo.setColumnSize(new int[]{60, 0, 50, 100, 80, 80, 40}, tabela);
        tabela.setDefaultRenderer(Object.class, new DefaultTableCellRenderer());
        JPanel panelCentro = getPanelCentral();
        panelCentro.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // Linha 0
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 4;
        c.weightx = 1;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelCentro.add(label1, c);

        // Linha 1
        c.gridy++;
        panelCentro.add(label2, c);

        // Linha 2
        c.gridy++;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 1;
        labelCodigo.setMinimumSize(labelCodigo.getPreferredSize());
        panelCentro.add(labelCodigo, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        labelExame.setMinimumSize(labelExame.getPreferredSize());
        panelCentro.add(labelExame, c);

        c.gridx++;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        labelMaterial.setMinimumSize(labelMaterial.getPreferredSize());
        panelCentro.add(labelMaterial, c);

        // Linha 3
        c.gridy++;
        c.gridx = 0;
        // The input panel spans one extra column when the validity field and its button are added
        // to it.
        c.gridwidth = (this.isExigeValidade && this.diasValidade == 0)?4:3;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Input panel holding the guide, date and optional validity fields. It is created here but
        // filled in after the main grid is laid out.
        JPanel p = new JPanel(new GridBagLayout());
        p.setPreferredSize(new Dimension(100, 20));
        panelCentro.add(p, c);

        // Linha 4
        JScrollPane scroll = new JScrollPane(tabela);
        // Only the table row gets vertical weight, so extra height goes to the scroll pane.
        c.weighty = 1;
        c.gridy++;
        c.fill = GridBagConstraints.BOTH;
        panelCentro.add(scroll, c);

        /* Panel de inserção de guia */

        c = new GridBagConstraints();

        // Linha 0
        c.gridx = 0;
        // Fresh constraints for the input panel, so settings from the outer grid don't leak in.
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.weighty = 0;
        p.add(new JLabel("Guia"), c);
        c.gridx++;
        p.add(new JLabel("Data"), c);
        if(this.isExigeValidade && this.diasValidade == 0){
        	// Skips column 2, which holds the date picker button in the next row, so the
        	// "Validade" caption sits over the validity field at column 3.
        	c.gridx += 2;
        	p.add(new JLabel("Validade"), c);
        }

        // Linha 1
        c.gridy++;
        c.gridx = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        textGuia.setPreferredSize(new Dimension(100, 20));
        textGuia.setMinimumSize(new Dimension(100, 20));
        p.add(textGuia, c);

        c.gridx++;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 1;
        textDataGuia.setPreferredSize(new Dimension(80, 20));
        textDataGuia.setMinimumSize(new Dimension(80, 20));
        p.add(textDataGuia, c);

        c.gridx++;
        buttonBuscaDataGuia.setPreferredSize(new Dimension(20, 20));
        buttonBuscaDataGuia.setMinimumSize(new Dimension(20, 20));
        p.add(buttonBuscaDataGuia, c);
        
        // The validity field and its picker exist only in typed-validity mode. Otherwise the OK
        // button moves left to column 3.
        if(this.isExigeValidade && this.diasValidade == 0){
        
        	c.gridx++;
        	textValidadeGuia.setPreferredSize(new Dimension(80, 20));
        	textValidadeGuia.setMinimumSize(new Dimension(80, 20));
        	p.add(textValidadeGuia, c);
        	
        	c.gridx++;
        	buttonBuscaValidadeGuia.setPreferredSize(new Dimension(20, 20));
        	buttonBuscaValidadeGuia.setMinimumSize(new Dimension(20, 20));
        	p.add(buttonBuscaValidadeGuia, c);
        }

        // Placed after whatever field came last, at column 5 or column 3.
        c.gridx++;
        buttonOKGuia.setPreferredSize(new Dimension(40, 20));
        buttonOKGuia.setMinimumSize(new Dimension(40, 20));
        p.add(buttonOKGuia, c);

        // F2 opens the same picker as the button beside each date field.
        textDataGuia.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    Funcoes.mostraData(textDataGuia, buttonBuscaDataGuia, (JPanel) buttonBuscaDataGuia.getParent(), true);
                }
            }
        });

        textValidadeGuia.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    Funcoes.mostraData(textValidadeGuia, buttonBuscaValidadeGuia, (JPanel) buttonBuscaValidadeGuia.getParent(), true);
                }
            }
        });
        
        // Space and double click both load the selected row into the input fields through
        // editarLinha.
        tabela.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    if (tabela.getSelectedRow() > -1) {
                        editarLinha(tabela.getSelectedRow());
                    }
                }
            }
        });

        tabela.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (tabela.getSelectedRow() > -1 && e.getClickCount() == 2) {
                    editarLinha(tabela.getSelectedRow());
                }
            }
        });

        // On each show, selects the first row and focuses the table, so Space can start editing at
        // once.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {

                if (modelo.getRowCount() > 0) {
                    tabela.setRowSelectionInterval(0, 0);
                }
                tabela.grabFocus();
            }
        });
    }

    /**
     * Allows the dialog's OK only when every row has a non-blank guide or has its Deve flag set.
     * With three rows where one is blank and not flagged, the message is shown and false is
     * returned.
     */
    @Override
    public boolean acaoOk() {
        boolean guiaVazia = false;
        for (int i = 0; i < modelo.getRowCount(); i++) {
            // The first offending row ends the scan with break.
            if ((modelo.getValueAt(i, COLUNA_GUIA) == null || Funcoes.textoVazio(modelo.getValueAt(i, COLUNA_GUIA).toString())) && (boolean) ((Boolean) modelo.getValueAt(i, COLUNA_DEVEGUIA))==false) {
                guiaVazia = true;
                break;
            }
        }
        if (guiaVazia) {
            Funcoes.mensagem(this, "Algumas guias não foram informadas", JOptionPane.INFORMATION_MESSAGE);
        }
        return !guiaVazia;
    }

    /**
     * Loads a row into the input fields and marks it as linhaSendoAlterada, so the next
     * adicionarGuia writes there.
     */
    private void editarLinha(int linha) {
        if (linha > -1 && modelo.getRowCount() >= linha) {
            // The copy applies only when the row above has a guide and this row has none. A row
            // that already holds a guide shows its own values instead.
            if (linha > 0 && modelo.getValueAt(linha - 1, COLUNA_GUIA) != null && !Funcoes.textoVazio(modelo.getValueAt(linha - 1, COLUNA_GUIA).toString())
                    && (modelo.getValueAt(linha, COLUNA_GUIA) == null || Funcoes.textoVazio(modelo.getValueAt(linha, COLUNA_GUIA).toString()))) {
                // Se houver guia preenchida na linha anterior e a linha sendo editada estiver em branco, copiar a guia anterior
                textGuia.setText(modelo.getValueAt(linha - 1, COLUNA_GUIA).toString());
                // The date and validity of the row above are copied only when they parse as dates.
                if(modelo.getValueAt(linha - 1, COLUNA_DATA_GUIA) != null && Funcoes.verificaData(modelo.getValueAt(linha - 1, COLUNA_DATA_GUIA).toString()))
                	textDataGuia.setText(modelo.getValueAt(linha - 1, COLUNA_DATA_GUIA).toString());
                if(modelo.getValueAt(linha - 1, COLUNA_VALIDADE_GUIA) != null && Funcoes.verificaData(modelo.getValueAt(linha - 1, COLUNA_VALIDADE_GUIA).toString()))
                	textValidadeGuia.setText(modelo.getValueAt(linha - 1, COLUNA_VALIDADE_GUIA).toString());
            } else {
                // Null cells become empty text, so stale values from an earlier edit don't carry
                // over.
                textGuia.setText(modelo.getValueAt(linha, COLUNA_GUIA) != null ? modelo.getValueAt(linha, COLUNA_GUIA).toString() : "");
                textDataGuia.setText(modelo.getValueAt(linha, COLUNA_DATA_GUIA) != null ? modelo.getValueAt(linha, COLUNA_DATA_GUIA).toString() : "");
                textValidadeGuia.setText(modelo.getValueAt(linha, COLUNA_VALIDADE_GUIA) != null ? modelo.getValueAt(linha, COLUNA_VALIDADE_GUIA).toString() : "");
            }
            linhaSendoAlterada = linha;
            labelCodigo.setText(modelo.getValueAt(linha, COLUNA_CODIGO).toString());
            labelExame.setText(modelo.getValueAt(linha, COLUNA_DESCRICAO).toString());
            // The material column always holds a DadosMaterial, because adicionarExame rejects a
            // null material.
            labelMaterial.setText(((DadosMaterial) modelo.getValueAt(linha, COLUNA_MATERIAL)).getAbreviatura());
            textGuia.grabFocus();
        }
    }

    /**
     * Routes the two picker buttons and the small guide OK button. Every other source goes to the
     * base dialog's handling.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonBuscaDataGuia) {
            Funcoes.mostraData(textDataGuia, buttonBuscaDataGuia, (JPanel) buttonBuscaDataGuia.getParent(), true);
        } else if (e.getSource() == buttonBuscaValidadeGuia) {
            Funcoes.mostraData(textValidadeGuia, buttonBuscaValidadeGuia, (JPanel) buttonBuscaValidadeGuia.getParent(), true);
        } else if (e.getSource() == buttonOKGuia) {
                adicionarGuia();
        } else {
            super.actionPerformed(e);
        }
    }

    /**
     * Writes the entered guide into the edited row, then into following blank rows while the guide
     * still has room. A guide date is required when validity is enforced.
     */
    private void adicionarGuia() {
    	if(this.isExigeValidade && Funcoes.textoVazio(textDataGuia)){
    		Funcoes.mensagem(this, "Informe a data da guia.", JOptionPane.WARNING_MESSAGE);
    		ScreenUtil.requisitarFoco(textDataGuia);
    		return;
    	}
        int qtdeGuias = 0;
        // Three checks must pass in order: a row is being edited, validaNovaGuia finds room for
        // the guide (it returns 0 or more), and testaValidadeGuia accepts the two dates. Any
        // refusal leads to the warning at the end.
        if (linhaSendoAlterada > -1 && (qtdeGuias=validaNovaGuia(textGuia.getText().trim()))>=0 && testaValidadeGuia(textDataGuia.getText(), textValidadeGuia.getText())) {
            modelo.setValueAt(textGuia.getText().trim(), linhaSendoAlterada, COLUNA_GUIA);
            modelo.setValueAt(textDataGuia.getText(), linhaSendoAlterada, COLUNA_DATA_GUIA);
            String validade = null;
            // Typed validity is taken as entered, a fixed day count is added to the guide date,
            // and otherwise the validity cell is cleared to null.
            if(this.isExigeValidade && this.diasValidade == 0)
            	validade = textValidadeGuia.getText();
            else if(this.isExigeValidade && this.diasValidade > 0){
            	// With diasValidade 30, the validity becomes the guide date plus 30 days, written
            	// back as dd/MM/yyyy.
            	Date aux = Funcoes.somaDias(Funcoes.getData("dd/MM/yyyy", textDataGuia.getText()), this.diasValidade);
            	validade = Funcoes.formataData("dd/MM/yyyy", aux);
            }else{
            	validade = null;
            }
            	
            modelo.setValueAt(validade, linhaSendoAlterada, COLUNA_VALIDADE_GUIA);

            // qtdeGuias is the room left, counting the edited row. For example, with qtdeGuias 3
            // while editing row 2, rows 3 and 4 are candidates. A candidate that already has a
            // guide keeps it but still uses up its step. With qtdeGuias 0 or 1 the loop does not
            // run.
            for (int i = 1; i < qtdeGuias; i++) {
                // Preencher linhas seguintes
                if (modelo.getRowCount() > (linhaSendoAlterada + i)) {
                    if (modelo.getValueAt(linhaSendoAlterada + i, COLUNA_GUIA) == null
                            || Funcoes.textoVazio(modelo.getValueAt(linhaSendoAlterada + i, COLUNA_GUIA).toString())) {
                        //Guia ainda não foi preenchida. Aplicar
                    	modelo.setValueAt(textGuia.getText().trim(), linhaSendoAlterada + i, COLUNA_GUIA);
                        modelo.setValueAt(textDataGuia.getText(), linhaSendoAlterada + i, COLUNA_DATA_GUIA);
                        modelo.setValueAt(validade, linhaSendoAlterada + i, COLUNA_VALIDADE_GUIA);
                    }
                }
            }

            // A partir daqui, guia preenchida para toda linha que puder
            linhaSendoAlterada = -1;
            if (qtdeGuias >= 0) {
            	// Blanks the header labels and fields, and returns focus to the table for the next
            	// Space or double click.
            	labelCodigo.setText("");
                labelExame.setText("");
                labelMaterial.setText("");
                textGuia.clear();
                textDataGuia.clear();
                textValidadeGuia.clear();
                ScreenUtil.requisitarFoco(tabela);
            } else {
                Funcoes.mensagem(this, "A guia informada excede no número de exames por guia", JOptionPane.INFORMATION_MESSAGE);
                ScreenUtil.requisitarFoco(textGuia);
            }
        } else {
        	// Reached when no row is being edited, when validaNovaGuia returns -1, or when
        	// testaValidadeGuia returns false.
        	Funcoes.mensagem(this, "Não é possível utilizar a guia \"" + textGuia.getText().trim() + "\".\nA guia ultrapassou o limite de exames.", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Adds one row per exam and material pair. A null code or material is ignored, and a pair
     * already in the table is not added again. Null dates are stored as empty text and others as
     * formatted text.
     */
    public void adicionarExame(String codigo, String descricao, DadosMaterial material, String guia, Date dataGuia, Date validadeGuia, boolean deveGuia) {
        if (codigo == null || material == null) {
            return;
        }
        if (!achaExame(codigo, material)) {
            // The Deve flag is stored as a Boolean object, which getColumnClass and acaoOk depend
            // on.
            modelo.addLine(new Object[]{codigo, descricao, material, guia, dataGuia == null ? "" : Funcoes.formataData(dataGuia), validadeGuia == null ? "" : Funcoes.formataData(validadeGuia), new Boolean(deveGuia)});
        }
    }

    /**
     * Matches the code ignoring case and the material by its code. Returns false for null inputs
     * and for an empty table.
     */
    private boolean achaExame(String codigo, DadosMaterial material) {
        if (codigo == null || material == null) {
            return false;
        }
        for (int i = 0; i < modelo.getRowCount(); i++) {
            if (modelo.getValueAt(i, COLUNA_CODIGO).toString().equalsIgnoreCase(codigo) && ((DadosMaterial) modelo.getValueAt(i, COLUNA_MATERIAL)).getCodigo() == material.getCodigo()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keys are upper-cased, so "ab1" and "AB1" share one entry and a later call replaces the
     * earlier count. A null guide is ignored. A null count is stored, and validaNovaGuia reads it
     * as 0.
     */
    public void adicionaContagemGuia(String guia, Integer contagem) {
        if (guia != null) {
            contagemGuias.put(guia.toUpperCase(), contagem);
        }
    }

    /**
     * Returns how many rows, the edited one included, the guide may still fill. It returns -1 when
     * the guide is already at or over the limit, and 0 when no limit is set.
     */
    private int validaNovaGuia(String guia) {
        // Uses exams already linked to this guide from outside (contagemGuias) plus the rows in
        // this table, other than the row being edited, that carry it. With a limit of 3, a stored count of 1 and one row holding the
        // guide, the result is 2 and the method returns 1.
        int contagem = contagemGuias.get(guia.toUpperCase()) != null ? contagemGuias.get(guia.toUpperCase()) : 0;

        // Contar quantas linhas foram preenchidas da guia
        contagem += contaNumeroGuiasInformadas(guia);
        // The edited row is counted by contaNumeroGuiasInformadas if it already holds this same
        // guide. Subtracting one stops re-entering a guide from counting against itself.
        Object guiaAtual = linhaSendoAlterada > -1 ? modelo.getValueAt(linhaSendoAlterada, COLUNA_GUIA) : null;
        if (guiaAtual != null && !Funcoes.textoVazio(guiaAtual.toString()) && guiaAtual.toString().equalsIgnoreCase(guia)) {
            contagem--;
        }
        // With a limit of 2 and a count of 2, the result is -1. With a count of 0, it is 2: the
        // edited row plus one following row.
        if (numeroMaximoExamesPorGuia > 0 && contagem < numeroMaximoExamesPorGuia) {
            return numeroMaximoExamesPorGuia - contagem;
        } else if (numeroMaximoExamesPorGuia > 0 && contagem>=numeroMaximoExamesPorGuia) {
            return -1;
        } else {
            return 0;
        }
    }
    
    
    /**
     * Returns false after showing a warning and moving focus. Without an agreement, or when either
     * text does not parse as a date, it accepts the input unchecked.
     */
    private boolean testaValidadeGuia(String data, String validade){
    	if(dadosConvenio==null)
    		return true;
    	if(!Funcoes.verificaData(data) || !Funcoes.verificaData(validade))
    		return true;
    	Date d = Funcoes.stringToDate(data);
    	// A guide date later than its validity is refused, and focus goes to the validity field.
    	if(d.compareTo(Funcoes.stringToDate(validade))>0){
    		Funcoes.mensagem(this, "A validade é anterior à data da guia.", JOptionPane.WARNING_MESSAGE);
    		ScreenUtil.requisitarFoco(textValidadeGuia);
    		return false;
    	}
    	// When the agreement sets a day limit, the dates are refused once Funcoes.daysBetween of
    	// validity and guide date reaches that limit.
    	if((dadosConvenio.getDiasValidadeGuia()>0) && Funcoes.daysBetween(Funcoes.stringToDate(validade), Funcoes.stringToDate(data))>=dadosConvenio.getDiasValidadeGuia() ){
    		//validade excedida
    		Funcoes.mensagem(this, "A validade da guia expirou.", JOptionPane.WARNING_MESSAGE);
    		ScreenUtil.requisitarFoco(textDataGuia);
    		return false;
    	}
    	
    	return true;
    }

    /**
     * Counts every row, the edited one included, whose non-blank guide equals the given one
     * ignoring case.
     */
    private int contaNumeroGuiasInformadas(String guia) {
        String g;
        int contador = 0;
        for (int i = 0; i < modelo.getRowCount(); i++) {
            if (modelo.getValueAt(i, COLUNA_GUIA) != null) {
                g = modelo.getValueAt(i, COLUNA_GUIA) != null ? modelo.getValueAt(i, COLUNA_GUIA).toString() : "";
                if (!Funcoes.textoVazio(g)) {
                    if (g.equalsIgnoreCase(guia)) {
                        contador++;
                    }
                }
            }
        }
        return contador;
    }

    /**
     * Builds one DadosGuiaPorExame per table row, in table order, including rows still without a
     * guide.
     */
    public ArrayList<DadosGuiaPorExame> getGuiasConfiguradas() {
        ArrayList<DadosGuiaPorExame> guias = new ArrayList<DadosGuiaPorExame>();
        for (int i = 0; i < modelo.getRowCount(); i++) {
            DadosGuiaPorExame guia = new DadosGuiaPorExame();
            guia.setCodigoExame(modelo.getValueAt(i, COLUNA_CODIGO).toString());
            guia.setDescricaoExame(modelo.getValueAt(i, COLUNA_DESCRICAO).toString());
            guia.setGuia(modelo.getValueAt(i, COLUNA_GUIA) != null ? modelo.getValueAt(i, COLUNA_GUIA).toString() : null);
            // Falls back to false when the cell does not hold a Boolean.
            guia.setDeveGuia(modelo.getValueAt(i, COLUNA_DEVEGUIA) instanceof Boolean?(Boolean)modelo.getValueAt(i, COLUNA_DEVEGUIA):false);
            guia.setCodigoMaterial(((DadosMaterial) modelo.getValueAt(i, COLUNA_MATERIAL)).getCodigo());
            // Date texts that don't parse, including empty ones, become null. Valid ones are
            // converted back to Date.
            guia.setDataGuia(modelo.getValueAt(i, COLUNA_DATA_GUIA) == null || !Funcoes.verificaData(modelo.getValueAt(i, COLUNA_DATA_GUIA).toString())
            		?null:Funcoes.stringToDate(modelo.getValueAt(i, COLUNA_DATA_GUIA).toString()));
            guia.setValidadeGuia(modelo.getValueAt(i, COLUNA_VALIDADE_GUIA) == null || !Funcoes.verificaData(modelo.getValueAt(i, COLUNA_VALIDADE_GUIA).toString())
            		?null:Funcoes.stringToDate(modelo.getValueAt(i, COLUNA_VALIDADE_GUIA).toString()));
            guias.add(guia);
        }
        return guias;
    }
}
