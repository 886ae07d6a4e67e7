/*
 * Modal dialog for editing the request guia, the main guia and, row by row, the guia number, date
 * and validity of the exams in a billing grid. Exams enter through either adicionarExame overload,
 * which skips a code and material pair already listed. They leave through getExames, and the
 * request guias are set and read through the get and set methods. A double-click or Space on a row
 * copies its values into the edit fields and stores its index in linhaSendoAlterada. The small OK
 * button, through adicionarGuia, checks the per-guia exam limit, may copy the values to other
 * rows, writes the edited row and clears that index. acaoOk runs the final checks for missing
 * guias and validities.
 */
package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.Conexao;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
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
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class AlteraGuiasFaturamento extends AbstractDialogoOKCancelar
{
    /**
     * Model indexes of each row's values. The first nine match the header names; indexes 9 to 11
     * exist only because both adicionarExame overloads add twelve values per row.
     */
    private static int COLUNA_CODIGO = 0;
    private static int COLUNA_DESCRICAO = 1;
    private static int COLUNA_MNEMONICO_MATERIAL = 2;
    private static int COLUNA_GUIA = 3;
    private static int COLUNA_DATA = 4;
    private static int COLUNA_VALIDADE = 5;
    private static int COLUNA_DEVEGUIA = 6;
    private static int COLUNA_QTDEEXAMESGUIA = 7;
    private static int COLUNA_EXIGEGUIA = 8;
    private static int COLUNA_EXIGEVALIDADE = 9;
    private static int COLUNA_VALIDADE_GUIA = 10;
    private static int COLUNA_CODIGO_MATERIAL = 11;
    /**
     * Stored by the constructors before montaTela reads it. When true, montaTela hides the exam
     * panel so only the two request guias are edited.
     */
    private boolean isConvenioRepasse = true;
	/**
	 * Read by montaTela to decide whether the "conferidas" checkbox is placed on the dialog at
	 * all.
	 */
	private boolean isMostrarConsiderarGuiasConferidas = false;
    // CONFIGURACAO DA TELA
    private final ModeloGridTable modelo = new ModeloGridTable(new String[]{"Código", "Exame", "Mat.", "Guia", "Data", "Validade", "Deve", "QtdeExamesGuia", "ExigirGuia"})
    {
        // Takes the class from the value in row 0, so the Deve column shows Boolean values as
        // checkboxes. With an empty grid it falls back to Boolean for that column and String for
        // all others.
        public Class getColumnClass(int c)
        {
            return getValueAt(0, c) != null ? getValueAt(0, c).getClass() : c == COLUNA_DEVEGUIA ? Boolean.class : String.class;
        }

        // Only the Deve flag can be changed in the grid itself; guia, date and validity change
        // only through the edit fields and adicionarGuia.
        public boolean isCellEditable(int row, int col)
        {
            return col == COLUNA_DEVEGUIA;
        }
    };
    private final JTable tabela = new JTable(modelo);
    /**
     * The small OK in the edit row, not the dialog's own OK. actionPerformed routes it to
     * adicionarGuia.
     */
    private final JButton buttonOKGuia = ComponenteFactory.novoJButton("OK", this);
    // ATRIBUTOS PARA ALTERAR AS GUIAS
    private final TTextField textGuiaExame = new TTextField(20, "[a-zA-Z0-9./-]+");
    private final TTextField textDataGuiaExame = new TTextField(10, TTextField.DATA);
    private final JButton buttonBuscaDataGuiaExame = ComponenteFactory.novoJButton(this, true);
    private final JButton buttonBuscaValidadePrincipal = ComponenteFactory.novoJButton(this, true);
    private final TTextField textValidadeGuiaExame = new TTextField(10, TTextField.DATA);
    private final JButton buttonBuscaValidadeGuiaExame = ComponenteFactory.novoJButton(this, true);
    private final JLabel labelGuia = new JLabel("Guia:");
    private final JLabel labelGuiaPrincipal = new JLabel("Guia Principal:");
    private final TTextField textGuia = new TTextField(20, "[a-zA-Z0-9./-]+");
    private final TTextField textGuiaPrincipal = new TTextField(20, "[a-zA-Z0-9./-]+");
    /**
     * Enabled or disabled by setGuiasRequisicao; read back by getConsiderarGuiasConferidas.
     */
    private JCheckBox checkConsiderarGuiasConferidas = new JCheckBox("Considerar guias como conferidas");
    /**
     * Index of the row whose values are in the edit fields, or -1 when none. editarLinha sets it
     * and adicionarGuia consumes it and resets it to -1.
     */
    private int linhaSendoAlterada = -1;
    // CONTAGEM DE GUIAS GUIA/QUANTIDADE
    private final HashMap<String, Integer> contagemGuias = new HashMap<>();

    /**
     * Picks the constructor that matches the parent type. It returns null for any parent that is
     * neither a Frame nor a Dialog, so callers must handle a null result.
     */
    public static AlteraGuiasFaturamento novaInstancia(Object pai, boolean isConvenioRepasse, boolean isMostrarConsiderarGuiasConferidas)
    {
    	
        if (pai instanceof Frame)
        {
            return new AlteraGuiasFaturamento((Frame) pai, isConvenioRepasse, isMostrarConsiderarGuiasConferidas);
        }
        else if (pai instanceof Dialog)
        {
            return new AlteraGuiasFaturamento((Dialog) pai, isConvenioRepasse, isMostrarConsiderarGuiasConferidas);
        }
        else
        {
            return null;
        }
    }

    /**
     * Construtor da classe
     *
     * @param pai
     * @param isConvenioRepasse
     */
    public AlteraGuiasFaturamento(java.awt.Frame pai, boolean isConvenioRepasse, boolean isMostrarConsiderarGuiasConferidas)
    {
        super(pai, "Alteração de Guias/Datas");
        this.isConvenioRepasse = isConvenioRepasse;
		this.isMostrarConsiderarGuiasConferidas = isMostrarConsiderarGuiasConferidas;
        // montaTela has to run after both flags are stored, because it reads them to place the
        // checkbox and to decide whether the exam panel is shown.
        montaTela();
    }

    /**
     * Construtor da classe
     *
     * @param pai
     * @param isConvenioRepasse
     */
    public AlteraGuiasFaturamento(java.awt.Dialog pai, boolean isConvenioRepasse, boolean isMostrarConsiderarGuiasConferidas)
    {
        super(pai, "Alteração de Guias/Datas");
        this.isConvenioRepasse = isConvenioRepasse;
		this.isMostrarConsiderarGuiasConferidas = isMostrarConsiderarGuiasConferidas;
        montaTela();
    }

    /**
     * Monta toda a aparencia da tela
     */
    private void montaTela()
    {
        // Being modal, showing the dialog blocks the calling code until it closes, so the caller
        // can read the results right after.
        setModal(true);
        // configurando o modelo default da grid
        tabela.removeColumn(tabela.getColumn("QtdeExamesGuia"));
        // These columns are removed from the view only. The model still holds indexes 7 and 8,
        // which adicionarGuia and acaoOk read.
        tabela.removeColumn(tabela.getColumn("ExigirGuia"));
        modelo.setColumnSize(new int[]{60, 0, 50, 100, 80, 80, 40, 0, 0}, tabela);
        tabela.setDefaultRenderer(Object.class, new DefaultTableCellRenderer());
        JPanel panelCentro = getPanelCentral();
        panelCentro.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        ////////////////////////////////////////////////////////////////////
        // INICIO DO PAINEL DE GUIA    (GUIA REFERENTE A REQUISICAO)      //
        ////////////////////////////////////////////////////////////////////
        
        c.gridx = 0;
        // Outer grid layout: row 0 holds the request guia, row 1 the main guia, and row 2 the
        // "Exames" panel, which takes all spare space.
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(3, 1, 1, 1);
        panelCentro.add(labelGuia, c);
        c.gridx++;
        c.gridwidth = 2;
        textGuia.setMinimumSize(new Dimension(200, 20));
        textGuia.setPreferredSize(new Dimension(200, 20));
        panelCentro.add(textGuia, c);


        c.gridx = 0;
        c.gridy++;

        c.insets = new Insets(1, 1, 1, 1);
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(3, 1, 1, 1);
        panelCentro.add(labelGuiaPrincipal, c);
        c.gridx++;
        c.gridwidth = 2;
        textGuiaPrincipal.setMinimumSize(new Dimension(200, 20));
        textGuiaPrincipal.setPreferredSize(new Dimension(200, 20));
        panelCentro.add(textGuiaPrincipal, c);
        
        
        // Weights of 1 and BOTH fill make the exam panel absorb any resize of the dialog.
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 4;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        JPanel p = ComponenteFactory.novoJPanelBorderLayout("Exames", null);
        p.setLayout(new GridBagLayout());
        p.setPreferredSize(new Dimension(100, 20));
        panelCentro.add(p, c);


        // Fresh constraints for the inner panel, so the outer weights, fill and width don't carry
        // over.
        c = new GridBagConstraints();
        ////////////////////////////////////////////////////////////////////
        // INICIO DO PAINEL DE ALTERACAO DAS GUIAS DOS EXAMES             //
        ////////////////////////////////////////////////////////////////////
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        p.add(new JLabel("Guia"), c);
        c.gridx++;
        p.add(new JLabel("Data"), c);
        // Skips column 2, where the date button sits, so "Validade" lands above the validity field
        // in column 3.
        c.gridx += 2;
        p.add(new JLabel("Validade"), c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        textGuiaExame.setPreferredSize(new Dimension(100, 20));
        textGuiaExame.setMinimumSize(new Dimension(100, 20));
        p.add(textGuiaExame, c);
        c.gridx++;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 1;
        textDataGuiaExame.setPreferredSize(new Dimension(80, 20));
        textDataGuiaExame.setMinimumSize(new Dimension(80, 20));
        p.add(textDataGuiaExame, c);
        c.gridx++;
        c.weightx = 0;
        buttonBuscaDataGuiaExame.setPreferredSize(new Dimension(20, 20));
        buttonBuscaDataGuiaExame.setMinimumSize(new Dimension(20, 20));
        p.add(buttonBuscaDataGuiaExame, c);
        c.gridx++;
        textValidadeGuiaExame.setPreferredSize(new Dimension(80, 20));
        textValidadeGuiaExame.setMinimumSize(new Dimension(80, 20));
        p.add(textValidadeGuiaExame, c);
        c.gridx++;
        buttonBuscaValidadeGuiaExame.setPreferredSize(new Dimension(20, 20));
        buttonBuscaValidadeGuiaExame.setMinimumSize(new Dimension(20, 20));
        p.add(buttonBuscaValidadeGuiaExame, c);
        c.gridx++;
        buttonOKGuia.setPreferredSize(new Dimension(40, 20));
        buttonOKGuia.setMinimumSize(new Dimension(40, 20));
        p.add(buttonOKGuia, c);
        JScrollPane scroll = new JScrollPane(tabela);
        // The table spans all six edit columns below the edit row and takes the extra height.
        c.gridx = 0;
        c.gridwidth = 6;
        c.gridy++;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        p.add(scroll, c);
		// The checkbox goes beside the dialog buttons only when the caller asked for it.
		if(isMostrarConsiderarGuiasConferidas)
			getPanelBotoesEsquerda().add(checkConsiderarGuiasConferidas);
 
        //////////////////////////////////////////////////////////////
        // EVENTOS
        //////////////////////////////////////////////////////////////
        textDataGuiaExame.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                // F2 in a date field makes the same call as clicking the calendar button beside
                // it.
                if (e.getKeyCode() == KeyEvent.VK_F2)
                {
                    Funcoes.mostraData(textDataGuiaExame, buttonBuscaDataGuiaExame, (JPanel) buttonBuscaDataGuiaExame.getParent(), true);
                }
            }
        });
        textValidadeGuiaExame.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_F2)
                {
                    Funcoes.mostraData(textValidadeGuiaExame, buttonBuscaValidadeGuiaExame, (JPanel) buttonBuscaValidadeGuiaExame.getParent(), true);
                }
            }
        });
        tabela.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                // Space on a selected row loads it into the edit fields, like a double-click.
                if (e.getKeyCode() == KeyEvent.VK_SPACE && tabela.getSelectedRow() > -1)
                {
                    editarLinha(tabela.getSelectedRow());
                }
            }
        });
        tabela.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // Only a double-click with a selected row starts an edit; single clicks just
                // select.
                if (tabela.getSelectedRow() > -1 && e.getClickCount() == 2)
                {
                    editarLinha(tabela.getSelectedRow());
                }
            }
        });
        addComponentListener(new ComponentAdapter()
        {
            public void componentShown(ComponentEvent e)
            {
                // Selecting row 0 when the dialog opens lets Space start an edit at once without a
                // click.
                if (modelo.getRowCount() > 0)
                {
                    tabela.setRowSelectionInterval(0, 0);
                }
                tabela.grabFocus();
            }
        });
        // In the repasse case only the request guias are edited. The exam panel is hidden and the
        // dialog is shrunk to fit the two fields.
        if (isConvenioRepasse)
        {
            p.setVisible(false);
            setSize(new Dimension(310,130));
        }
        else
        {
            setSize(new Dimension(650, 400)); 
        }
        ScreenUtil.requisitarFoco(textGuia);
        ScreenUtil.requisitarFoco(textGuiaPrincipal);
        setLocationRelativeTo(getParent());
    }

    // get set
    public String getGuiaRequisicao()
    {
        return textGuia.getText();
    }
    public String getGuiaPrincipalRequisicao()
    {
        return textGuiaPrincipal.getText();
    }
    public boolean getConsiderarGuiasConferidas()
    {
    	return checkConsiderarGuiasConferidas.isSelected();
    }

    public void setGuiasRequisicao(String guia, String guiaPrincipal, boolean isGuiaConferida)
    {
        textGuia.setText(guia);
        textGuiaPrincipal.setText(guiaPrincipal);
        // A guia already conferida disables the checkbox, while keeping its current selection.
        checkConsiderarGuiasConferidas.setEnabled(!isGuiaConferida);
    }

    /**
     * Returns true to accept the dialog. A "no" to either question returns false. An empty grid
     * always passes, since both requirement flags then stay false.
     */
    public boolean acaoOk()
    {
        boolean guiaVazia = false;
        // The requirement flag is read from row 0 only. It assumes every row carries the same
        // convênio settings, which the database overload of adicionarExame loads.
        boolean exigeGuias = modelo.getRowCount() > 0 && (Boolean) modelo.getValueAt(0, COLUNA_EXIGEGUIA);
        for (int i = 0; i < modelo.getRowCount(); i++)
        {
            // Rows marked Deve may have no guia. Any other row with a null or blank guia counts as
            // missing.
            if ((modelo.getValueAt(i, COLUNA_GUIA) == null || Funcoes.textoVazio(modelo.getValueAt(i, COLUNA_GUIA).toString())) && !(Boolean) modelo.getValueAt(i, COLUNA_DEVEGUIA))
            {
                guiaVazia = true;
                break;
            }
        }
        // verificando se existe guia informada no formulario
        if (Funcoes.textoVazio(textGuia))
        {
            // A blank request guia also counts as missing. It only matters when the grid has rows,
            // because exigeGuias needs row 0.
            guiaVazia = true;
        }
        if (guiaVazia && exigeGuias)
        {
            int resp = Funcoes.mensagem(this, "O convênio exige guias.\nDeseja realmente deixar guias não informadas?", Funcoes.MENSAGEM_PERGUNTA, true);
            // Returns the answer directly. When the user accepts missing guias, the validity check
            // below is not reached.
            return resp == JOptionPane.YES_OPTION;
        }
        boolean validadeVazia = false;
        boolean exigeValidade = modelo.getRowCount() > 0 && (Boolean) modelo.getValueAt(0, COLUNA_EXIGEVALIDADE);
        for (int i = 0; i < modelo.getRowCount(); i++)
        {
            // Unlike the guia check, rows marked Deve are not exempt here.
            if (modelo.getValueAt(i, COLUNA_VALIDADE) == null || Funcoes.textoVazio(modelo.getValueAt(i, COLUNA_VALIDADE).toString()))
            {
                validadeVazia = true;
                break;
            }
        }
        if (validadeVazia && exigeValidade)
        {
            int resp = Funcoes.mensagem(this, "O convênio exige validade das guias.\nDeseja realmente deixar validades não informadas?", Funcoes.MENSAGEM_PERGUNTA, true);
            return resp == JOptionPane.YES_OPTION;
        }
        return true;
    }

    private void editarLinha(int linha)
    {
        if (linha > -1 && modelo.getRowCount() >= linha)
        {
            // Rows after the first may take a suggestion from the row above. Row 0 simply loads
            // its own values.
            if (linha > 0)
            {
                // linha sem guia: sugere a guia da linha anterior
                if (modelo.getValueAt(linha - 1, COLUNA_GUIA) != null && !Funcoes.textoVazio(modelo.getValueAt(linha - 1, COLUNA_GUIA).toString()) && (modelo.getValueAt(linha, COLUNA_GUIA) == null || Funcoes.textoVazio(modelo.getValueAt(linha, COLUNA_GUIA).toString())))
                {
                    // Example: row 3 with no guia and row 2 with guia "A1" puts "A1" in the field.
                    // If both rows are blank, the field keeps whatever text it already had.
                    textGuiaExame.setText(modelo.getValueAt(linha - 1, COLUNA_GUIA).toString());
                }
                else if (modelo.getValueAt(linha, COLUNA_GUIA) != null && !Funcoes.textoVazio(modelo.getValueAt(linha, COLUNA_GUIA).toString()))
                {
                    textGuiaExame.setText(modelo.getValueAt(linha, COLUNA_GUIA).toString());
                }
                // The date is loaded only if it passes verificaData. Otherwise the field keeps its
                // previous text, while the validity below is cleared.
                if (modelo.getValueAt(linha, COLUNA_DATA) != null && Funcoes.verificaData(modelo.getValueAt(linha, COLUNA_DATA).toString()))
                {
                    textDataGuiaExame.setText(modelo.getValueAt(linha, COLUNA_DATA).toString());
                }
                if (modelo.getValueAt(linha, COLUNA_VALIDADE) != null && Funcoes.verificaData(modelo.getValueAt(linha, COLUNA_VALIDADE).toString()))
                {
                    textValidadeGuiaExame.setText(modelo.getValueAt(linha, COLUNA_VALIDADE).toString());
                }
                else
                {
                    textValidadeGuiaExame.setText("");
                }
            }
            else
            {
                // For row 0 a null guia becomes an empty field. A null date or validity leaves the
                // field as it was.
                textGuiaExame.setText(modelo.getValueAt(linha, COLUNA_GUIA) == null ? "" : modelo.getValueAt(linha, COLUNA_GUIA).toString());
                if (modelo.getValueAt(linha, COLUNA_DATA) != null)
                {
                    textDataGuiaExame.setText(modelo.getValueAt(linha, COLUNA_DATA).toString());
                }
                if (modelo.getValueAt(linha, COLUNA_VALIDADE) != null)
                {
                    textValidadeGuiaExame.setText(modelo.getValueAt(linha, COLUNA_VALIDADE).toString());
                }
            }
            // The values stay in the edit fields only. Nothing is written back to the model until
            // the small OK button runs adicionarGuia.
            linhaSendoAlterada = linha;
            textGuiaExame.grabFocus();
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == buttonBuscaDataGuiaExame)
        {
            Funcoes.mostraData(textDataGuiaExame, buttonBuscaDataGuiaExame, (JPanel) buttonBuscaDataGuiaExame.getParent(), true);
        }
        else if (e.getSource() == buttonBuscaValidadeGuiaExame)
        {
            Funcoes.mostraData(textValidadeGuiaExame, buttonBuscaValidadeGuiaExame, (JPanel) buttonBuscaValidadeGuiaExame.getParent(), true);
        }
        else if (e.getSource() == buttonOKGuia)
        {
            adicionarGuia();
        }
        else
        {
            // Any other source, such as the dialog's own OK and Cancel, goes to the superclass.
            super.actionPerformed(e);
        }
    }

    /**
     * Does nothing unless a row is being edited. Otherwise it checks limits, may update other
     * rows, and then writes the edited row.
     */
    private void adicionarGuia()
    {
        int resp;
        HashMap<String, Integer> listaGuias = new HashMap<>();
        int qtdeGuias = 0;
        int qtdeGuiaInformada = 0;
        if (linhaSendoAlterada > -1)
        {
            // Limit of exams per guia and the guia requirement, as loaded for the edited row. A
            // limit of 0 means no limit and takes the else branch below.
            int qtdeMaxGuias = (Integer) modelo.getValueAt(linhaSendoAlterada, COLUNA_QTDEEXAMESGUIA);
            boolean exigeGuias = (Boolean) modelo.getValueAt(linhaSendoAlterada, COLUNA_EXIGEGUIA);
            // 1 is not JOptionPane.YES_OPTION (0), so the copy loop below runs only after an
            // explicit yes.
            resp = 1;
            for (int i = 0; i < modelo.getRowCount(); i++)
            {
                if (i == linhaSendoAlterada)
                {
                    // Counts rows per guia, counting the edited row under the typed text instead
                    // of its stored guia. Keys are case-sensitive, so "a1" and "A1" are counted
                    // apart.
                    listaGuias.put(textGuiaExame.getText(), listaGuias.get(textGuiaExame.getText()) == null ? 1 : listaGuias.get(textGuiaExame.getText()) + 1);
                }
                else
                {
                    listaGuias.put((String) modelo.getValueAt(i, COLUNA_GUIA), (listaGuias.get(modelo.getValueAt(i, COLUNA_GUIA)) == null ? 0 : listaGuias.get(modelo.getValueAt(i, COLUNA_GUIA))) + 1);
                }
            }
            // Always at least 1, because the edited row was counted under this key.
            qtdeGuiaInformada = listaGuias.get(textGuiaExame.getText());
            if (qtdeMaxGuias > 0 && exigeGuias)
            {
                Iterator<Map.Entry<String, Integer>> it = listaGuias.entrySet().iterator();
                StringBuilder erros = new StringBuilder();
                while (it.hasNext())
                {
                    Map.Entry<String, Integer> aux = it.next();
                    // A non-blank typed guia over the limit stops the edit. The field is selected
                    // for correction and nothing is saved.
                    if (aux.getValue() > qtdeMaxGuias && aux.getKey() != null && aux.getKey().equalsIgnoreCase(textGuiaExame.getText()) && !Funcoes.textoVazio(aux.getKey()))
                    {
                        Funcoes.mensagem(this, "A guia informada excede o número de exames por guia.", Funcoes.MENSAGEM_AVISO);
                        textGuiaExame.selectAll();
                        textGuiaExame.requestFocus();
                        return;
                    }
                    else if (aux.getValue() > qtdeMaxGuias && aux.getKey() != null && !aux.getKey().equalsIgnoreCase(textGuiaExame.getText()))
                    {
                        if (erros.length() > 0)
                            erros.append("\n");
                        erros.append("A guia \"").append(aux.getKey()).append("\" excede o número de exames por guia.");
                    }
                }
                if (erros.length() > 0)
                    Funcoes.mensagem(this, erros.toString(), Funcoes.MENSAGEM_AVISO);
                // Number of following rows that may receive the same guia. It is the limit minus
                // the rows already using the typed guia, the edited row included; near the end of
                // the grid it is also capped at the rows left after the edited one. With 10 rows,
                // limit 4 and the typed guia used only by edited row 2: 2+1+4=7 fits, so 4-1=3
                // rows (3, 4, 5) are offered. Editing row 8 instead gives 13, which exceeds 10, so
                // 10-8-1=1 row (9) is offered.
                qtdeGuias = (linhaSendoAlterada + 1 + qtdeMaxGuias) > modelo.getRowCount() ? Math.min(modelo.getRowCount() - linhaSendoAlterada - 1, qtdeMaxGuias - qtdeGuiaInformada) : qtdeMaxGuias - qtdeGuiaInformada;
                // The question is asked only when at least one following row can take the guia.
                if (qtdeGuias > 0)
                {
                    resp = Funcoes.mensagem(this, "Deseja replicar as informações de guia, data e validade no(s) próximo(s) " + qtdeGuias + " exame(s)?", Funcoes.MENSAGEM_PERGUNTA, true);
                }
                // Overwrites guia, date and validity of the next qtdeGuias rows in order, whatever
                // they held before, including rows marked Deve.
                for (int i = 1; i <= qtdeGuias && resp == JOptionPane.YES_OPTION; i++)
                {
                    modelo.setValueAt(textGuiaExame.getText(), linhaSendoAlterada + i, COLUNA_GUIA);
                    modelo.setValueAt(textDataGuiaExame.getText(), linhaSendoAlterada + i, COLUNA_DATA);
                    modelo.setValueAt(textValidadeGuiaExame.getText(), linhaSendoAlterada + i, COLUNA_VALIDADE);
                }
            }
            /*
             * VIA DE REGRA QUANDO NÃO POSSUI LIMITE DE EXAMES POR GURIA
             * VERIFICA SE EXISTEM O MESMO EXAME MARCADO PARA A MESMA GUIA
             * E CASO POSSUA, PERGUNTA AO USUÁRIO SE O MESMO DESEJA ALTERAR
             * AS GUIAS PARA TODOS
             */
            else if (qtdeMaxGuias == 0)
            {
                /*
                 * VERIFICA A CONTAGEM DE EXAMES POR GUIA
                 */
                Integer qtdExamePorGuia = listaGuias.get(textGuiaExame.getText());
                /*
                 * CASO A QUANTIDADE FOR MAIOR QUE UM E ALGUM DOS CAMPOS FOREM
                 * DIFERENTES, PERGUNTA AO USUÁRIO SE O MESMO DESEJA ALTERAR
                 * A DATA PARA TODOS OS EXAMES QUE POSSUEM A GUIA IGUAL A DA LINHA EDITADA
                 */
                String dataLinhaEditada = (String) modelo.getValueAt(linhaSendoAlterada, COLUNA_DATA);
                // Only asks when another row shares the typed guia and a non-blank date differs
                // from the one stored in the edited row. Retyping the stored date asks nothing.
                // The count cannot be null, because the edited row was counted under this key.
                if (qtdExamePorGuia > 1 &&
                        !Funcoes.textoVazio(textDataGuiaExame.getText()) &&
                        !dataLinhaEditada.equals(textDataGuiaExame.getText()))
                {
                    /*
                     * BUSCA TODOS OS EXAMES QUE POSSUEM A MESMA GUIA E EXIBE PARA O USUÁRIO
                     */
                    Set<String> examesGuia = getObterExameGuia();
                    // The message lists the exam codes that will change, so the user sees the
                    // scope before confirming.
                    boolean ok = Funcoes.mensagem(this, "Deseja alterar a data e validade para os exames que possuem a mesma guia?\nExames que serão alterados:\n" + Arrays.toString(examesGuia.toArray()), Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION;
                    if (ok)
                    {
                        /*
                         * PERCORRE TODOS OS EXAMES SALVOS E ALTERA A DATA E VALIDADE PARA A INFORMADA
                         */
                        for (String exa : examesGuia)
                        {
                            // Matches rows by exam code in column 0. A code in the set updates
                            // every row with that code, whatever its material. The guia column is
                            // not changed here.
                            for (int i = 0; i < modelo.getRowCount(); i++)
                            {
                                String exame = (String) modelo.getValueAt(i, 0);
                                if (exame.equalsIgnoreCase(exa))
                                {
                                    modelo.setValueAt(textDataGuiaExame.getText(), i, COLUNA_DATA);
                                    modelo.setValueAt(textValidadeGuiaExame.getText(), i, COLUNA_VALIDADE);
                                }
                            }
                        }
                    }
                }
            }
            if (linhaSendoAlterada == -1)
            {
                return;
            }
            // The edited row is written last, after any copy, with exactly the typed values.
            modelo.setValueAt(textGuiaExame.getText(), linhaSendoAlterada, COLUNA_GUIA);
            modelo.setValueAt(textDataGuiaExame.getText(), linhaSendoAlterada, COLUNA_DATA);
            modelo.setValueAt(textValidadeGuiaExame.getText(), linhaSendoAlterada, COLUNA_VALIDADE);
            // Clears the edit state, so a second click on the small OK does nothing until
            // editarLinha runs again.
            linhaSendoAlterada = -1;
            textGuiaExame.clear();
            textValidadeGuiaExame.clear();
            textDataGuiaExame.clear();
            ScreenUtil.requisitarFoco(tabela);
        }
    }
    
    /**
     * Método retorna listas de exames que possuem a guais igual a da linha editada
     * @return 
     */
    private Set<String> getObterExameGuia()
    {
        // Collects exam codes, not rows, so a code shared by several rows appears once.
        Set<String> exames = new HashSet<>();
        if(linhaSendoAlterada > -1)
        {
            // The edited row's code is always included, even when its stored guia differs from the
            // typed one.
            exames.add((String) modelo.getValueAt(linhaSendoAlterada, 0));
        }
        for (int i = 0; i < modelo.getRowCount(); i++)
        {
            String guia = (String)modelo.getValueAt(i, 3);
            // Compares against the typed guia ignoring case. A null stored guia never matches.
            if(textGuiaExame.getText().equalsIgnoreCase(guia))
            {
                exames.add((String) modelo.getValueAt(i, 0));
            }
        }
        return exames;
    }

    /**
     * Metodo para adicionar um exame no faturamento
     * @param codigoFilial
     * @param codigoConvenio
     * @param exame
     */
    public void adicionarExame(Integer codigoFilial, Integer codigoConvenio, DadosExameFaturamento exame)
    {
        // A null exam is ignored. A code and material pair already in the grid is not added twice.
        if (exame == null)
            return;
        if (!achaExame(exame.getCodigoExame(),exame.getCodigoMaterial()))
        {
            int qtdeExames = 0;
            boolean exigeGuia = false;
            boolean exigeValidade = false;
            StringBuilder buf = new StringBuilder();
            buf.append(" select con_examesporguia ");
            buf.append("       ,con_codigoguia ");
            buf.append("       ,con_validadeguia ");
            buf.append("   from convenios ");
            buf.append("  where fil_codigo = ").append(codigoFilial);
            buf.append("    and con_codigo = ").append(codigoConvenio);
            try
            {
                // Loads the convênio's exam limit per guia and whether guia and validity are
                // required. The SQL is built by appending the two Integer codes.
                ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
                // With no matching row, or on SQLException, the row gets limit 0 and no
                // requirements, so adicionarGuia takes its no-limit branch.
                if (rs.next())
                {
                    qtdeExames = rs.getInt("con_examesporguia");
                    exigeGuia = rs.getBoolean("con_codigoguia");
                    exigeValidade = rs.getBoolean("con_validadeguia");
                }
            }
            catch (SQLException e)
            {
            }
            // The validity is stored at index 5, which edits change, and again at index 10.
            // Nothing in this class writes index 10 after the row is added. Missing dates become
            // empty strings.
            modelo.addLine(new Object[]{exame.getCodigoExame(), exame.getNomeExame(), exame.getAbreviaturaMaterial(), exame.getCodigoGuia(), exame.getDataGuia() == null ? "" : Funcoes.formataData(exame.getDataGuia()), exame.getValidadeGuia() == null ? "" : Funcoes.formataData(exame.getValidadeGuia()), new Boolean(exame.getDeveGuia()), qtdeExames, exigeGuia, exigeValidade, exame.getValidadeGuia() == null ? "" : Funcoes.formataData(exame.getValidadeGuia()),exame.getCodigoMaterial()});
        }
    }

    /**
     * Metodo para adicionar um exame no faturamento, apenas preenchendo a lista
     * @param codigoExame
     * @param nomeExame
     * @param codigoGuia
     * @param dataGuia
     * @param deveGuia
     */
    public void adicionarExame(String codigoExame, String nomeExame, String codigoGuia, Date dataGuia, Boolean deveGuia,Integer qtdeExamesGuia,Boolean exigeGuia, Boolean exigeValidade, Date validadeGuia,String mnemonicoMaterial,Integer codigoMaterial)
    {
        if (!achaExame(codigoExame,codigoMaterial))
        {
            // Same twelve-value layout, with the limit and requirement flags given by the caller
            // instead of read from the database.
            modelo.addLine(new Object[]{codigoExame, nomeExame,mnemonicoMaterial, codigoGuia, dataGuia == null ? "" : Funcoes.formataData(dataGuia), validadeGuia == null ? "" : Funcoes.formataData(validadeGuia), deveGuia, qtdeExamesGuia,exigeGuia,exigeValidade, validadeGuia == null ? "" : Funcoes.formataData(validadeGuia),codigoMaterial});
        }
    }

    /**
     * Metodo para verificar se ja contem um determinado exame na grade do faturamento
     * @param codigo
     * @return
     */    
    private boolean achaExame(String codigo,Integer codigoMaterial)
    {
        boolean achou = false;
        // A null code or material never counts as a duplicate, so such a row is always added.
        if (codigo != null && codigoMaterial != null)
        {
            for (int i = 0; i < modelo.getRowCount(); i++)
            {
                // Codes are compared ignoring case. The material is compared as text, so the
                // Integer 5 matches a stored "5".
                if (modelo.getValueAt(i, COLUNA_CODIGO).toString().equalsIgnoreCase(codigo) && codigoMaterial.toString().equalsIgnoreCase(String.valueOf(modelo.getValueAt(i, COLUNA_CODIGO_MATERIAL))))
                {
                    achou = true;
                    break;
                }
            }
        }
        return achou;
    }

    /**
     * Retorna o conjunto de exames previamente faturados na tela
     * @return
     */
    public ArrayList<DadosExameFaturamento> getExames()
    {
        // Builds one object per grid row, in grid order, using the edited values at indexes 3 to
        // 6.
        ArrayList<DadosExameFaturamento> exames = new ArrayList<>();
        for (int i = 0; i < modelo.getRowCount(); i++)
        {
            DadosExameFaturamento exame = new DadosExameFaturamento(modelo.getValueAt(i, COLUNA_CODIGO).toString());
            // Needs a numeric material at index 11 in every row; Integer.parseInt throws for
            // anything else.
            exame.setCodigoMaterial(Integer.parseInt(modelo.getValueAt(i, COLUNA_CODIGO_MATERIAL).toString()));
            exame.setCodigoGuia(modelo.getValueAt(i, COLUNA_GUIA) == null ? null : modelo.getValueAt(i, COLUNA_GUIA).toString());
            // A Deve value that is not a Boolean becomes false.
            exame.setDeveGuia((modelo.getValueAt(i, COLUNA_DEVEGUIA) instanceof Boolean) ? ((Boolean) modelo.getValueAt(i, COLUNA_DEVEGUIA)).booleanValue() : false);
            // Dates that fail verificaData, including empty strings, come back as null. The
            // validity comes from index 5, not index 10.
            exame.setDataGuia(modelo.getValueAt(i, COLUNA_DATA) != null && Funcoes.verificaData(modelo.getValueAt(i, COLUNA_DATA).toString()) ? Funcoes.stringToDate(modelo.getValueAt(i, COLUNA_DATA).toString()) : null);
            exame.setValidadeGuia(modelo.getValueAt(i, COLUNA_VALIDADE) != null && Funcoes.verificaData(modelo.getValueAt(i, COLUNA_VALIDADE).toString()) ? Funcoes.stringToDate(modelo.getValueAt(i, COLUNA_VALIDADE).toString()) : null);
            exames.add(exame);
        }
        return exames;
    }
}
