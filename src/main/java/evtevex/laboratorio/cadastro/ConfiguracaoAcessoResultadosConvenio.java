/*
 * A modal dialog for editing the list of doctors, each identified by council, code and UF, that
 * the screen's text describes as allowed to view other doctors' results for an agreement. Callers
 * set the branch and agreement with setFilial and setConvenio, and can preload rows with
 * setMedicosConvenio. When the user presses the OK button next to the fields, validaMedico looks
 * up the doctor's name in the medico table and verificaMedico rejects doctors who are prohibited
 * for this agreement or inactive; a doctor who passes is added to the grid. Delete removes the
 * selected row. acaoOk turns the grid rows into MedicoConvenioWebDTO objects, which
 * getMedicosConvenio then returns.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.configuracaoConvenio.MedicoConvenioWebDTO;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JOptionPane;

public class ConfiguracaoAcessoResultadosConvenio extends AbstractDialogoOKCancelar
{
    private final TTextField txtCodMedico = new TTextField(10);
    /**
     * Council choices; the selected text is bound as query parameter 2 and stored in grid column
     * 0.
     */
    private final JComboBox comboConselho = new JComboBox(ConstantesGerais.CONSELHOS);
    /**
     * Despite its name, this combo holds the state list and supplies the UF, bound as query
     * parameter 4 and stored in grid column 2.
     */
    private final JComboBox comboMedico = new JComboBox(ConstantesGerais.ESTADOS);
    private final JButton okSearchButton = new JButton("OK");
    /**
     * Shows either the doctor's name found by validaMedico or one of the status texts "Não
     * cadastrado" or "Não permitido"; the OK handler reads this text to decide whether a row may
     * be added.
     */
    private final JLabel lblDescMedico = new JLabel("");
    private ModeloGridTable modeloMedico = null;
    private JTable medicosTable;
    private String tipoFilial;
    /**
     * Bound as an INTEGER in parameter 1 of every doctor query and copied into each DTO, so
     * setFilial must be called before any lookup.
     */
    private String filial;
    /**
     * Must be numeric text when set, because verificaMedico parses it with Integer.parseInt; when
     * empty, the prohibition and inactivity checks are skipped.
     */
    private String codigoConvenio;
    /**
     * Filled only by acaoOk and returned as is by getMedicosConvenio.
     */
    private List<MedicoConvenioWebDTO> medicosConvenio = new ArrayList<MedicoConvenioWebDTO>();

    
    /**
     * Picks the constructor that matches the parent's type and returns null for any parent that is
     * neither a Frame nor a Dialog.
     */
    public static ConfiguracaoAcessoResultadosConvenio novaInstancia(Object pai)
    {
        if (pai instanceof Frame)
            return new ConfiguracaoAcessoResultadosConvenio((Frame)pai, "Configurando acesso aos resultados");
        else if (pai instanceof Dialog)
            return new ConfiguracaoAcessoResultadosConvenio((Dialog)pai, "Configurando acesso aos resultados");
        else
            return null;
    }
    
    public ConfiguracaoAcessoResultadosConvenio(Dialog pai, String titulo)
    {
        super(pai, titulo);
        montarTela(pai);
    }
    
    public ConfiguracaoAcessoResultadosConvenio(Frame pai, String titulo)
    {
        super(pai, titulo);
        montarTela(pai);
    }
    
    private void montarTela(Component pai)
    {
        JPanel p = getPanelCentral();
        p.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, 5, 5, 5);
        
        ScreenUtil.setBorda(new Component[] {lblDescMedico}, BorderFactory.createTitledBorder(""));
        
        // Preselects the configured default UF when one is set; otherwise the combo keeps its
        // first item.
        if (!Funcoes.textoVazio(ParametrosGerais.getUfDefault()))
            comboMedico.setSelectedItem(ParametrosGerais.getUfDefault());
        
        JTextArea instrucaoTextArea = new JTextArea("Médicos autorizados a visualizar resultados de outros médicos atendidos pelo convênio:");
        instrucaoTextArea.setWrapStyleWord(true);
        instrucaoTextArea.setLineWrap(true);
        instrucaoTextArea.setEditable(false);
        instrucaoTextArea.setBackground(p.getBackground());
        instrucaoTextArea.setBorder(BorderFactory.createEmptyBorder());
        
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        p.add(instrucaoTextArea, gbc);
        
        JPanel medicoSearchPanel = new JPanel(new GridBagLayout());
        GridBagConstraints searchGbc = new GridBagConstraints();
        searchGbc.anchor = GridBagConstraints.WEST;
        int preferredFieldHeight = 20;
        
        txtCodMedico.setPreferredSize(new Dimension(70, preferredFieldHeight));
        txtCodMedico.setMinimumSize(new Dimension(70, preferredFieldHeight));

        comboConselho.setPreferredSize(new Dimension(80, preferredFieldHeight));
        comboConselho.setMinimumSize(new Dimension(80, preferredFieldHeight));
        comboConselho.setMaximumSize(new Dimension(80, preferredFieldHeight));

        comboMedico.setPreferredSize(new Dimension(60, preferredFieldHeight));
        comboMedico.setMinimumSize(new Dimension(60, preferredFieldHeight));
        comboMedico.setMaximumSize(new Dimension(60, preferredFieldHeight));

        lblDescMedico.setPreferredSize(new Dimension(265, preferredFieldHeight));
        lblDescMedico.setMinimumSize(new Dimension(265, preferredFieldHeight));
        lblDescMedico.setMaximumSize(new Dimension(265, preferredFieldHeight));

        JButton bBuscaMedico = new JButton("");
        bBuscaMedico.setPreferredSize(new Dimension(preferredFieldHeight, preferredFieldHeight));
        bBuscaMedico.setMinimumSize(new Dimension(preferredFieldHeight, preferredFieldHeight));
        Funcoes.imagemPesquisa(bBuscaMedico);

        okSearchButton.setPreferredSize(new Dimension(60, preferredFieldHeight));
        okSearchButton.setMinimumSize(new Dimension(60, preferredFieldHeight));

        searchGbc.gridx = 0;
        searchGbc.gridy = 0;
        searchGbc.weightx = 0;
        searchGbc.fill = GridBagConstraints.HORIZONTAL;
        medicoSearchPanel.add(comboConselho, searchGbc);

        searchGbc.gridx++;
        searchGbc.weightx = 0;
        medicoSearchPanel.add(txtCodMedico, searchGbc);

        searchGbc.gridx++;
        medicoSearchPanel.add(comboMedico, searchGbc);

        searchGbc.gridx++;
        medicoSearchPanel.add(bBuscaMedico, searchGbc);

        searchGbc.gridx++;
        searchGbc.weightx = 1.0;
        searchGbc.fill = GridBagConstraints.HORIZONTAL;
        searchGbc.anchor = GridBagConstraints.WEST;
        medicoSearchPanel.add(lblDescMedico, searchGbc);

        searchGbc.gridx++;
        searchGbc.weightx = 0;
        searchGbc.fill = GridBagConstraints.NONE;
        searchGbc.anchor = GridBagConstraints.EAST;
        medicoSearchPanel.add(okSearchButton, searchGbc);

        // Column order Conselho, Código, UF, Nome is relied on by index in the duplicate search,
        // insereMedico, acaoOk and setMedicosConvenio.
        modeloMedico = new ModeloGridTable(new String[] {"Conselho", "Código", "UF", "Nome"  });
        medicosTable = new JTable(modeloMedico);
        modeloMedico.setColumnSize(new int[] { 90, 90, 50, 0 }, medicosTable);
        JScrollPane tableScrollPane = new JScrollPane(medicosTable);

        searchGbc.gridx = 0;
        searchGbc.gridy = 1;
        searchGbc.gridwidth = GridBagConstraints.REMAINDER;
        searchGbc.fill = GridBagConstraints.BOTH;
        searchGbc.weightx = 1.0;
        searchGbc.weighty = 1.0;
        medicoSearchPanel.add(tableScrollPane, searchGbc);

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        p.add(medicoSearchPanel, gbc);

        setResizable(true);
        setModal(true);
        setSize(new Dimension(600, 450));
        setLocationRelativeTo(pai);

        bBuscaMedico.setFocusable(false);
        bBuscaMedico.addActionListener(e -> buscaMedico());

        okSearchButton.addActionListener(e -> {
            
            // The return value is ignored here; the call is made for its side effect of refreshing
            // lblDescMedico from the current council, code and UF.
            validaMedico(false);
            
            // Blocks adding the doctor when the code or label is empty, or when the label holds a
            // status text; these literals must stay identical to the ones set in validaMedico and
            // verificaMedico.
            if (Funcoes.textoVazio(txtCodMedico.getText()) || Funcoes.textoVazio(lblDescMedico.getText())
                    || lblDescMedico.getText().equals("Não cadastrado")
                    || lblDescMedico.getText().equals("Não permitido")) 
            {
                txtCodMedico.grabFocus();
                return;
            }
            
            // Searches for a row with the same council, code and UF, compared as exact strings and
            // ignoring the name; for example "abc" and "ABC" count as different rows even though
            // the lookup ignores case.
            int linha = -1;
            for (int i = 0; i < modeloMedico.getRowCount(); i++) 
            {
                if (modeloMedico.getValueAt(i, 0).equals(comboConselho.getSelectedItem().toString())
                        && modeloMedico.getValueAt(i, 1).equals(txtCodMedico.getText())
                        && modeloMedico.getValueAt(i, 2).equals(comboMedico.getSelectedItem().toString())) 
                {
                    linha = i;
                    break;
                }
            }
            
            if (linha < 0) 
            {
                // The prohibition and inactivity checks run only for doctors not already in the
                // grid, and the row is added only when they pass.
                if (verificaMedico())
                    insereMedico();
            } 
            else 
            {
                // An existing match is selected and scrolled into view instead of adding a
                // duplicate row.
                medicosTable.setRowSelectionInterval(linha, linha);
                tableScrollPane.scrollRectToVisible(medicosTable.getCellRect(linha, 0, true));
            }
            txtCodMedico.grabFocus();
        });
        
        // Leaving the UF combo refreshes the name label, so a doctor picked by buscaMedico, which
        // moves focus here, is looked up once the user moves on.
        comboMedico.addFocusListener(new FocusAdapter() 
        {
            @Override
            public void focusLost(FocusEvent e) {
                validaMedico(true);
            }
        });

        medicosTable.addKeyListener(new KeyAdapter() 
        {
            @Override
            public void keyPressed(KeyEvent e) 
            {
                // Only the Delete key on a selected row removes it, and only when the confirmation
                // returns YES_OPTION.
                if (medicosTable.getSelectedRow() > -1 && e.getKeyCode() == KeyEvent.VK_DELETE)
                {
                    int resp = Funcoes.mensagem(Laboratorio.getInstancia(), "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA);
                    if (resp == JOptionPane.YES_OPTION)
                        modeloMedico.removeLine(medicosTable.getSelectedRow());
                }
            }
        });

        // The model was created just above, so at this point it has no rows and focus goes to the
        // code field; rows loaded later through setMedicosConvenio do not pass through here.
        if (modeloMedico.getRowCount() > 0)
            medicosTable.setRowSelectionInterval(0, 0);
        else
            ScreenUtil.requisitarFoco(txtCodMedico);

    }

    /**
     * Appends the current inputs together with the label's name as a new row, then resets the
     * inputs. The UF goes back to the configured default, or to the first item when no default is
     * set.
     */
    private void insereMedico() 
    {
        modeloMedico.addLine(new String[] { comboConselho.getSelectedItem().toString(), txtCodMedico.getText(),
                comboMedico.getSelectedItem().toString(), lblDescMedico.getText() });

        txtCodMedico.clear();
        lblDescMedico.setText("");
        comboConselho.setSelectedIndex(0);

        if (!Funcoes.textoVazio(ParametrosGerais.getUfDefault()))
            comboMedico.setSelectedItem(ParametrosGerais.getUfDefault());
        else
            comboMedico.setSelectedIndex(0);
    }

    /**
     * Returns true when the code is empty (the label is cleared), when no Statement is available,
     * when the doctor is found (the label shows med_nome), or after an SQL error. It returns false
     * only when no row matches, and then sets "Não cadastrado".
     */
    private boolean validaMedico(boolean mostrarMensagem) 
    {
        if (!Funcoes.textoVazio(txtCodMedico.getText())) 
        {
            Statement st = Conexao.getStatement();
            // A missing Statement is treated as valid so the screen keeps working without a
            // database check.
            if (st == null) return true;

            PreparedStatement ps = null;
            try 
            {
                // The code is matched case-insensitively through upper() on both sides, while
                // council, branch and UF must match exactly; only med_nome is read from the
                // result.
                ps = prepararConsultaMedico(st, "select med_nome, med_mensagem, med_cpf from medico where fil_codigo = ?"
                        + " and med_conselho = ? and upper(med_crm)=upper(?) and med_uf=?");

                ResultSet rs = ps.executeQuery();
                if (rs.next()) 
                {
                    lblDescMedico.setText(rs.getString("med_nome"));
                    Conexao.fecharResultSet(rs);
                    return true;
                }
                lblDescMedico.setText("Não cadastrado");
                return false;
            } 
            catch (SQLException sqlex) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), sqlex.getMessage(), sqlex.getStackTrace(),
                        "ConfiguracaoAcessoResultadosConvenio (218)");
            } 
            finally 
            {
                // The Statement is closed on every path, including the early returns inside try.
                fecharConsulta(ps);
                Conexao.fecharStatement(st);
            }
        } 
        else
            lblDescMedico.setText("");
        
        return true;
    }

    /*
     * Selecionar campos que estejam cadastrados na tabela
     * medicoconvenioproibido
     */
    private boolean verificaMedico()
    {
        // The result stays true unless the doctor is prohibited for this agreement or inactive. An
        // empty code or agreement, a missing Statement or an SQL error all yield true.
        boolean retorno = true;
        
        if (!Funcoes.textoVazio(txtCodMedico.getText()) && !Funcoes.textoVazio(codigoConvenio)) 
        {
            Statement st = Conexao.getStatement();
            if (st == null) return retorno;
            ResultSet rs = null;
            PreparedStatement ps = null;
            try 
            {
                ps = prepararConsultaMedico(st, "select con_codigo from medicoconvenioproibido where fil_codigo = ?"
                        + " and med_conselho = ? and upper(med_crm) = upper(?) and med_uf = ?");

                rs = ps.executeQuery();

                // The agreement code is parsed once for comparison with con_codigo; for example
                // "15" matches only rows whose con_codigo is 15.
                int convenio = Integer.parseInt(codigoConvenio);
                // A doctor may be prohibited for several agreements, so every row is scanned; only
                // a row matching this agreement rejects the doctor.
                if (rs.next()) 
                {
                    do 
                    {
                        if (rs.getInt("con_codigo") == convenio) 
                        {
                            //Não aceitar nomes de médicos que tenham sido proibidos para o convênio
                            lblDescMedico.setText("Não permitido");
                            Funcoes.mensagem(Laboratorio.getInstancia(), "Médico não permitido para o convênio", Funcoes.MENSAGEM_ERRO);
                            return false;
                        }
                    } while (rs.next());
                }
        
                // Verificar se o médico está inativo
                Conexao.fecharResultSet(rs);
                // The first query's ResultSet and PreparedStatement are closed before the
                // variables are reused for the inactivity query on the same connection.
                fecharConsulta(ps);
                ps = prepararConsultaMedico(st, " select med_inativo from medico "
                        + " where fil_codigo = ?"
                        + " and med_conselho = ? "
                        + " and upper(med_crm) = upper(?) and med_uf = ?");

                rs = ps.executeQuery();
                if (rs.next())
                {
                    // Only a row flagged inactive rejects the doctor; when no row is found the
                    // doctor passes here, since validaMedico has already reported an unknown
                    // doctor.
                    if (rs.getBoolean("med_inativo")) 
                    {
                        lblDescMedico.setText("Não permitido");
                        Funcoes.mensagem(Laboratorio.getInstancia(), "Médico não permitido", Funcoes.MENSAGEM_ERRO);
                        return false;
                    }
                }
            }  catch (SQLException ex) {
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),
                        "ConfiguracaoAcessoResultadosConvenio (274)");
            } finally {
                Conexao.fecharResultSet(rs);
                fecharConsulta(ps);
                Conexao.fecharStatement(st);
            }
        }
        return retorno;
    }

    /**
     * Binds the four placeholders in the fixed order branch, council, code, UF, which every doctor
     * query in this class follows. The caller owns the returned statement and must close it.
     */
    private PreparedStatement prepararConsultaMedico(Statement st, String sql) throws SQLException
    {
        PreparedStatement ps = st.getConnection().prepareStatement(sql);
        ps.setObject(1, filial, Types.INTEGER);
        ps.setString(2, String.valueOf(comboConselho.getSelectedItem()));
        ps.setString(3, txtCodMedico.getText());
        ps.setString(4, String.valueOf(comboMedico.getSelectedItem()));
        return ps;
    }

    /**
     * Close errors are swallowed so cleanup inside finally blocks never throws.
     */
    private static void fecharConsulta(PreparedStatement ps)
    {
        if (ps == null) return;
        try {
            ps.close();
        } catch (SQLException ignorada) {
        }
    }

    /**
     * Fills council, code and UF from the search result, using the keys med_conselho, med_crm and
     * med_uf; a null result leaves the fields unchanged. Focus always moves to the UF combo so
     * that leaving it triggers validation.
     */
    private void buscaMedico() 
    {
        Hashtable resultado = Pesquisas.medico(Laboratorio.getInstancia(), true);
        if (resultado != null)
        {
            comboConselho.setSelectedItem(resultado.get("med_conselho").toString());
            txtCodMedico.setText(resultado.get("med_crm").toString());
            comboMedico.setSelectedItem(resultado.get("med_uf").toString());
        }
        comboMedico.grabFocus();
    }
    
    /**
     * Copies the selected row's values in column order into a new array, or returns null when no
     * row is selected.
     */
    public Object[] getSelectedMedico()
    {
        int selectedRow = medicosTable.getSelectedRow();

        if (selectedRow != -1) {
            int columnCount = modeloMedico.getColumnCount();
            Object[] rowData = new Object[columnCount];

            for (int i = 0; i < columnCount; i++) {
                rowData[i] = modeloMedico.getValueAt(selectedRow, i);
            }

            return rowData;
        } else {
            
            return null;
        }
    }

    /**
     * Rebuilds medicosConvenio from the grid only when there is at least one row; with zero rows
     * the list keeps its previous contents. It always returns true.
     */
    @Override
    protected boolean acaoOk()
    {
        if (medicosTable.getRowCount() > 0)
        {
            medicosConvenio.clear();
            
            MedicoConvenioWebDTO dto;
            for (int i = 0; i < modeloMedico.getRowCount(); i++)
            {
                dto = new MedicoConvenioWebDTO();
                // Every DTO receives the same branch and agreement as set on the dialog, together
                // with the four grid columns of its row.
                dto.setFilial(filial);
                dto.setConvenio(codigoConvenio);
                dto.setConselho(modeloMedico.getValueAt(i, 0).toString());
                dto.setCrm(modeloMedico.getValueAt(i, 1).toString());
                dto.setUf(modeloMedico.getValueAt(i, 2).toString());
                dto.setNome(modeloMedico.getValueAt(i, 3).toString());
                medicosConvenio.add(dto);
            }
        }
        return true;
    }

    /**
     * Returns the internal list itself, so changes made by the caller affect it, and a later
     * acaoOk clears and refills it.
     */
    public List<MedicoConvenioWebDTO> getMedicosConvenio()
    {
        return medicosConvenio;
    }
    
    public void setFilial(String filial)
    {
        this.filial = filial;
    }

    public String getTipoFilial()
    {
        return tipoFilial;
    }

    public void setTipoFilial(String tipoFilial)
    {
        this.tipoFilial = tipoFilial;
    }
    
    public void setConvenio(String codigoConvenio)
    {
        this.codigoConvenio = codigoConvenio;
    }
    
    /**
     * Replaces the grid rows with the given doctors but does not touch medicosConvenio; that list
     * changes only when acaoOk runs.
     */
    public void setMedicosConvenio(List<MedicoConvenioWebDTO> medicosConvenio2)
    {
        modeloMedico.clear();
        for (MedicoConvenioWebDTO dto : medicosConvenio2) 
        {
            modeloMedico.addLine(new String[] {dto.getConselho(), dto.getCrm(), dto.getUf(), dto.getNome()});
        }
    }
    
}
