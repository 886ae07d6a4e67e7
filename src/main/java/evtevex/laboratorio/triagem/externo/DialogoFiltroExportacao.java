/*
 * Shows a modal dialog in which the user picks requisitions to send to the external laboratory
 * whose code is passed in. The user sets the list filters, the date and hour range and the kind of
 * date, then presses Consultar. getSelect turns those controls into one SQL query,
 * consultarRequisicoes loads its rows into modReq, and gravarParametros saves the filter state as
 * tagged text in the user parameters. iniciar builds the layout and calls carregarParametros, so
 * the last saved filter comes back on the next opening. Once the modal dialog closes, the caller
 * reads getOk, getRequisicoesSelecionados and the sector and exam filters.
 */
package evtevex.laboratorio.triagem.externo;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ManualFocusPolicy;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.CorTableCellRenderer;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Every button is created with this as its listener, so actionPerformed handles all button clicks
 * by comparing the event source.
 */
public class DialogoFiltroExportacao extends JDialog
                                     implements ActionListener 
{
    /**
     * Key in ParametrosUsuarios holding the last filter; the stored value wraps every filter tag
     * inside one "filtro" tag.
     */
    private static final String ULTIMO_FILTRO = "DialogoFiltroExportacao.ultimoFiltro";
    /**
     * Boolean column of each row. The query selects "false as selecionado", so every row starts
     * unchecked; the column is made editable in iniciar, and getRequisicoesSelecionados and the
     * space key read it.
     */
    private static final String SELECIONADO = "selecionado";
    
    private JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", '\0', this);
    private JButton buttonDesmarcarTodos = ComponenteFactory.novoJButton("Desmarcar Todos", 'D', this);
    private JButton buttonMarcarTodos = ComponenteFactory.novoJButton("Selecionar Todos", 'S', this);
    private JButton buttonOK = ComponenteFactory.novoJButton("OK", 'O', this);
    private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
    /**
     * Date-picker buttons placed beside the date fields; Funcoes.mostraData receives each button's
     * parent panel.
     */
    private JButton buttonDataIni= ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
    private JButton buttonDataFin= ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
    
    /**
     * Dates are used in the query only when Funcoes.verificaData accepts them; a blank or invalid
     * field adds no bound.
     */
    private TTextField textDataIni = new TTextField(10, TTextField.DATA);
    private TTextField textDataFin = new TTextField(10, TTextField.DATA);
    private TTextField textHoraIni = new TTextField(5, TTextField.HORA);
    private TTextField textHoraFin = new TTextField(5, TTextField.HORA);
    /**
     * Ticked: each date and hour pair is compared as one timestamp. Unticked: dates and hours are
     * compared separately.
     */
    private JCheckBox checkboxIntervaloHora = new JCheckBox("Intervalo de hora");
    /**
     * Index 0 filters on the requisition's own date and hour, index 1 on the exam material
     * timestamp; the item text is saved and restored with setSelectedItem.
     */
    private JComboBox comboTipoData = new JComboBox(new String[]{"Requisição", "Coleta"});
    /**
     * This instance is replaced in iniciar by the table from ComponenteFactory.novoJTable.
     */
    private JTable tableReq = new JTable();
    
    /**
     * Header labels paired with column names, which must match the column names or aliases
     * selected in getSelect; the empty header is the checkbox column.
     */
    private ModeloResultSet modReq = new ModeloResultSet("Filial", "fil_codigo", 
                                                         "Requisição", "req_codigo", 
                                                         "Paciente", "pac_nome", 
                                                         "Data", "req_data", 
                                                         "", SELECIONADO);
    
    /**
     * Each filter is both a checkbox (isSelected) and a list of chosen codes (getSelecionados(0));
     * all are created in iniciar before any query can run.
     */
    private CheckItemFiltro itemColeta, itemDestino, itemConvenio;
    private CheckItemFiltro itemSetor, itemFilial, itemExame;
    
    /**
     * Laboratory code written straight into the join and the where clause of getSelect.
     */
    private final String codigoLab;
    /**
     * True only when OK closed the dialog; Cancelar or closing the window leaves it false.
     */
    private boolean ok;

    /**
     * Picks the constructor by the parent's type; any other parent gives null, so callers must
     * check the result.
     */
    public static DialogoFiltroExportacao novaInstancia(Object pai, String codigoLab) {
        if ( pai instanceof Frame )
            return new DialogoFiltroExportacao((Frame) pai, codigoLab);            
        if ( pai instanceof Dialog )
            return new DialogoFiltroExportacao((Dialog) pai, codigoLab);            
        return null;
    }
    /**
     * codigoLab is assigned before iniciar, which builds the whole interface and restores the
     * saved filter.
     */
    public DialogoFiltroExportacao(Frame pai, String codigoLab) {
        super(pai, "Filtros", true);
        this.codigoLab = codigoLab;
        iniciar();
    }
    public DialogoFiltroExportacao(Dialog pai, String codigoLab) {
        super(pai, "Filtros", true);                
        this.codigoLab = codigoLab;
        iniciar();
    }

    /**
     * Because the dialog is modal, this is meant to be read after setVisible(true) returns.
     */
    public boolean getOk() {
        return ok;
    }
    
    /**
     * Returns the rows whose selecionado flag is true, in model order; before a query or with
     * nothing ticked the list is empty.
     */
    public List<Registro> getRequisicoesSelecionados() {
        ArrayList<Registro> sel = new ArrayList<>();
        for (Registro reg : modReq.getRegistros() ) {
            if ( reg.getBoolean(SELECIONADO) )
                sel.add(reg);
        }
        return sel;
    }    
    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        if ( o == buttonOK || o == buttonCancelar ) {
            // ok is set before dispose so the caller sees the right result as soon as the modal
            // call returns.
            ok = o == buttonOK;
            dispose();
        } else if ( o == buttonMarcarTodos || o == buttonDesmarcarTodos ) {
            // Sets every row to the same flag, then fireTableDataChanged repaints the whole
            // checkbox column at once.
            boolean marcar = o == buttonMarcarTodos;
            for (Registro reg : modReq.getRegistros() ) {
                reg.setValor(SELECIONADO, marcar);
            }
            modReq.fireTableDataChanged();
        } else if ( o == modReq ) {
            boolean marcar = o == buttonMarcarTodos;
            for (Registro reg : modReq.getRegistros() ) {
                reg.setValor(SELECIONADO, marcar);
            }
            modReq.fireTableDataChanged();
        } else if ( o == buttonDataIni ) {
            // Opens the date picker bound to the initial date field; the final date branch does
            // the same for its own field.
            Funcoes.mostraData(textDataIni, buttonDataIni, (JPanel) buttonDataIni.getParent(), true);
        } else if ( o == buttonDataFin ) {
            Funcoes.mostraData(textDataFin, buttonDataFin, (JPanel) buttonDataFin.getParent(), true);
        } else if ( o == buttonConsultar ) {
            // The query runs first and the filter is saved afterwards; SQL errors are caught
            // inside consultarRequisicoes, so the filter is saved even when the query fails.
            consultarRequisicoes();
            gravarParametros();
        }
    }
    
     
    /**
     * With no Statement from Conexao nothing happens and the table keeps its old rows.
     */
    private void consultarRequisicoes() {
        Statement st = Conexao.getStatement();
        if ( st != null ) {
            try {
                // Clearing first makes each query replace the rows instead of appending to them.
                modReq.limpar();
                ResultSet res = Conexao.executeQuery(st, getSelect());
                while ( res.next() ) {
                    Registro reg = new Registro(res);                    
                    // req_data is overwritten with dd/MM/yyyy text, so the table shows the date
                    // without time and the model keeps a string.
                    reg.setValor("req_data", Funcoes.formataData("dd/MM/yyyy", res.getDate("req_data")));
                    modReq.addRegistro(reg);
                }
                // One data-changed event after the loop refreshes the table once for all rows.
                modReq.fireTableDataChanged();
            } catch (SQLException e) {
                // On an SQL error the message is shown; rows added before the error stay in the
                // model.
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
            }            
        }
    }

    /**
     * Returns the codes chosen in the sector list even when its checkbox is not ticked.
     */
    public String[] getFiltroSetor() {
        return itemSetor.getSelecionados(0);
    }
    
    public String[] getFiltroExame() {
        return itemExame.getSelecionados(0);
    }    
        
    /**
     * Builds the query text from the current control values; the filter clauses are added in a
     * fixed order after the base where clause.
     */
    private String getSelect() {
        // Exam situation codes to leave out; any exam in one of these six situations is excluded.
        final String SITUACAO_FILTRO_REQUISICAO = "F";
        final String SITUACAO_FILTRO_AUTOCHECADO = "A";
        final String SITUACAO_FILTRO_CENTRALIZADO = "C";
        final String SITUACAO_FILTRO_INTEGRADA = "I";
        final String SITUACAO_FILTRO_LIBERADA = "L";
        final String SITUACAO_FILTRO_ENVIADA_EXTERNAMENTE = "E";
        StringBuilder bui = new StringBuilder();
        String dataFiltro = new String("a.req_data");
        String horaFiltro = new String("a.req_hora");
        
        // Index 1 is "Coleta": date and hour come from the exam's material timestamp.
        if ( comboTipoData.getSelectedIndex() == 1 ) {
            dataFiltro = "cast(c.exr_datamaterial as date)";
            // The hour is cut to the minute so it compares with the HH:mm text typed by the user.
            horaFiltro = "date_trunc('minute' ,cast(c.exr_datamaterial as time))";
        }
            
        try {
            // distinct is needed because the join with examerequisicao yields one row per exam,
            // while the table wants one row per requisition.
            bui.append("select distinct \n");
            bui.append("  a.fil_codigo, a.req_codigo, a.req_data, a.req_hora, a.req_dum, a.req_obs, a.req_dclinicos, \n");
            bui.append("  a.req_peso, a.req_altura, a.req_anomes, a.req_idade, con.con_codigo, con.con_razao, \n");
            bui.append("  b.pac_codigo, b.pac_nome, b.pac_sexo, b.pac_datanasc, \n");
            // Every row enters unchecked; the user ticks rows afterwards.
            bui.append("  false as ").append(SELECIONADO).append(", a.req_deveguia, a.req_totpago, a.req_total, \n");
            bui.append("  a.med_conselho, a.med_crm, a.med_uf, f.med_nome \n");
            // A requisition with no row in requisicaorequisicao takes its own code as
            // req_codigomae.
            bui.append(" , coalesce(m.req_codigo, a.req_codigo) as req_codigomae ");
            bui.append("from requisicao a \n");
            bui.append("left join paciente b \n");
            bui.append("  on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo \n");
            bui.append("left join examerequisicao c \n");
            bui.append("  on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo \n");
            bui.append("left join requisicaorequisicao m on a.fil_codigo = m.fil_codigo and a.req_codigo = m.req_kodigo \n");
            bui.append("left join examesetor d \n");
            bui.append("  on c.fil_codigo = d.fil_codigo and c.exa_codigo = d.exa_codigo \n");
            // Mapping of exam and material to the chosen laboratory. The where condition on
            // e.ele_bloqueado is false when e has no match, so exams without a mapping for
            // codigoLab are dropped.
            bui.append("left join examematcoletalabexterno e \n");
            bui.append("  on c.fil_codigo = e.fil_codigo and c.exa_codigo = e.exa_codigo and \n");
            bui.append("     c.mco_codigo = e.mco_codigo and e.lae_codigo = ").append(codigoLab).append("\n");
            bui.append("left join medico f \n");
            bui.append("  on a.fil_codigo = f.fil_codigo and a.med_conselho = f.med_conselho and a.med_crm = f.med_crm and a.med_uf = f.med_uf \n");
            //incluído a tabela convenios para que vá o código na query 
            bui.append(" left join convenios con on a.fil_codigo = con.fil_codigo and a.con_codigo = con.con_codigo ");
            bui.append("where \n");
            // Only exams with no external batch date are listed.
            bui.append("  c.exr_dataloteexterno is null \n");
            bui.append(" and e.ele_bloqueado = false ");
            bui.append(" and c.exr_situacao  != '").append(SITUACAO_FILTRO_REQUISICAO).append("'");
            bui.append(" and c.exr_situacao  != '").append(SITUACAO_FILTRO_AUTOCHECADO).append("'");
            bui.append(" and c.exr_situacao  != '").append(SITUACAO_FILTRO_CENTRALIZADO).append("'");
            bui.append(" and c.exr_situacao  != '").append(SITUACAO_FILTRO_INTEGRADA).append("'");
            bui.append(" and c.exr_situacao  != '").append(SITUACAO_FILTRO_LIBERADA).append("'");
            bui.append(" and c.exr_situacao  != '").append(SITUACAO_FILTRO_ENVIADA_EXTERNAMENTE).append("'");
            // The filial list applies only when its checkbox is ticked and data is not integrated
            // between filiais; in every other case rows are limited to Variaveis.filialPadrao.
            if ( itemFilial.isSelected() && !Variaveis.integrarDadosEntreFiliais )                
                addExpressao(bui, "a.fil_codigo", itemFilial, false);
            else                  
                bui.append(" and a.fil_codigo = ").append(Variaveis.filialPadrao);        
            bui.append(" and e.lae_codigo = ").append(codigoLab).append(" ");
            bui.append(" and a.req_excluida = false and c.exr_excluido = false ");

            // Combined mode: date plus hour is compared with one literal, for example a valid
            // start date and 08:30 give the literal 'yyyy-MM-dd 08:30'.
            if ( checkboxIntervaloHora.isSelected() ) {
                if ( Funcoes.verificaData(textDataIni.getText()) ) {
                    bui.append(" and ((").append(dataFiltro).append(" + ").append(horaFiltro).append(") >= '");
                    // With an invalid hour getHoraValida returns an empty string, so the literal
                    // holds only the date and a trailing space.
                    bui.append(Funcoes.formataData("yyyy-MM-dd", textDataIni.getText())).append(" ").append(getHoraValida(textHoraIni));
                    bui.append("') ");
                }
                if ( Funcoes.verificaData(textDataFin.getText()) ) {
                    bui.append(" and ((").append(dataFiltro).append(" + ").append(horaFiltro).append(") <= '");
                    bui.append(Funcoes.formataData("yyyy-MM-dd", textDataFin.getText())).append(" ").append(getHoraValida(textHoraFin));
                    bui.append("') ");
                }
            } else {
                // Separate mode: dates are written as MM/dd/yyyy and hours bound independently, so
                // 08:00 to 12:00 keeps only that window on every day of the range.
                if ( Funcoes.verificaData(textDataIni.getText()) ) {
                    bui.append(" and ").append(dataFiltro).append(" >= '");
                    bui.append(Funcoes.formataData("MM/dd/yyyy", textDataIni.getText()));
                    bui.append("'");
                }
                if ( Funcoes.verificaData(textDataFin.getText()) ) {
                    bui.append(" and ").append(dataFiltro).append(" <= '");
                    bui.append(Funcoes.formataData("MM/dd/yyyy", textDataFin.getText()));
                    bui.append("'");
                }            
                if ( Funcoes.verificaHora(textHoraIni.getText()) ) {
                    bui.append(" and ").append(horaFiltro).append(" >= '");
                    bui.append(textHoraIni.getText());           
                    bui.append("'");
                }
                if ( Funcoes.verificaHora(textHoraFin.getText()) ) {
                    bui.append(" and ").append(horaFiltro).append(" <= '");
                    bui.append(textHoraFin.getText());           
                    bui.append("'");
                }
            }
            // The last argument quotes the codes: collection, destination and exam codes are
            // quoted, insurance, sector and filial codes are not.
            if ( itemColeta.isSelected() )                
                addExpressao(bui, "a.col_codigo", itemColeta, true);
            if ( itemDestino.isSelected() )                
                addExpressao(bui, "a.des_codigo", itemDestino, true);
            if ( itemConvenio.isSelected() )                
                addExpressao(bui, "a.con_codigo", itemConvenio, false);
            if ( itemSetor.isSelected() )                
                addExpressao(bui, "d.set_codigo", itemSetor, false);
            if ( itemExame.isSelected() )                
                addExpressao(bui, "c.exa_codigo", itemExame, true);
        } catch (Exception e) {
            // Any exception is reported and the text built so far is still returned.
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DialogoFiltroExportacao: 129");
        }
        return bui.toString();
    }
    
    
    /**
     * Returns the field text when it is a valid hour, otherwise an empty string.
     */
    private String getHoraValida(TTextField campo) {
        String hora = campo.getText();
        return Funcoes.verificaHora(hora) ? hora : "";
    }
    
    /**
     * Adds a clause only when at least one code is chosen; a ticked filter with an empty list
     * therefore does not restrict the query.
     */
    private void addExpressao(StringBuilder bui, String campo, CheckItemFiltro itemFiltro, boolean aspas) {
        if ( itemFiltro.getSelecionados(0) != null &&
             itemFiltro.getSelecionados(0).length > 0 ) {
            bui.append("and \n  ");
            // ImpressaoResultados.getExpressao builds the condition on campo for the chosen codes.
            bui.append(ImpressaoResultados.getExpressao(campo, itemFiltro.getSelecionados(0), aspas));
            bui.append(" ");
        }        
    }    
    
    /**
     * Every list filter is saved with its checked state and codes, followed by the dates, hours,
     * interval flag and date type, all nested in one "filtro" tag.
     */
    private void gravarParametros() {
        StringBuilder bui = new StringBuilder();
        
        bui.append(getAtributosFiltro(itemFilial , "filial"));        
        bui.append(getAtributosFiltro(itemColeta , "coleta"));
        bui.append(getAtributosFiltro(itemDestino, "destino"));
        bui.append(getAtributosFiltro(itemConvenio, "convenio"));
        bui.append(getAtributosFiltro(itemSetor, "setor"));
        bui.append(getAtributosFiltro(itemExame, "exame"));        
        bui.append(StringUtil.getTag("dataInicial", textDataIni.getText()));        
        bui.append(StringUtil.getTag("dataFinal", textDataFin.getText()));
        bui.append(StringUtil.getTag("horaInicial", textHoraIni.getText()));        
        bui.append(StringUtil.getTag("horaFinal", textHoraFin.getText()));        
        bui.append(StringUtil.getTag("intervaloHora", checkboxIntervaloHora.isSelected() ? "true" : "false"));        
        bui.append(StringUtil.getTag("tipoData", comboTipoData.getSelectedItem().toString()));        
        // The whole text replaces the previous value under ULTIMO_FILTRO.
        ParametrosUsuarios.setValor(ULTIMO_FILTRO, StringUtil.getTag("filtro", bui.toString()));
    }
    
    /**
     * Without a saved parameter the controls keep their defaults.
     */
    private void carregarParametros() {
        if ( ParametrosUsuarios.contemParametro(ULTIMO_FILTRO) ) {
            String str = StringUtil.getValor(ParametrosUsuarios.getValor(ULTIMO_FILTRO), "filtro");
            setAtributosFiltro(itemFilial , StringUtil.getValor(str, "filial"));
            setAtributosFiltro(itemColeta , StringUtil.getValor(str, "coleta"));        
            setAtributosFiltro(itemDestino, StringUtil.getValor(str, "destino"));
            setAtributosFiltro(itemConvenio, StringUtil.getValor(str, "convenio"));
            setAtributosFiltro(itemSetor, StringUtil.getValor(str, "setor"));
            setAtributosFiltro(itemExame, StringUtil.getValor(str, "exame"));
            textDataIni.setText(StringUtil.getValor(str, "dataInicial"));
            textDataFin.setText(StringUtil.getValor(str, "dataFinal"));
            textHoraIni.setText(StringUtil.getValor(str, "horaInicial"));
            textHoraFin.setText(StringUtil.getValor(str, "horaFinal"));
            // Works because tipoData was saved as the combo's item text.
            comboTipoData.setSelectedItem(StringUtil.getValor(str, "tipoData"));
            checkboxIntervaloHora.setSelected(StringUtil.getValor(str, "intervaloHora").equals("true"));
        }
    }
    
    /**
     * For the collection filter the result nests a "sel" tag holding true or false and an "item"
     * tag with the codes inside a "coleta" tag.
     */
    private String getAtributosFiltro(CheckItemFiltro item, String nome) {
        StringBuilder bui = new StringBuilder();
        bui.append(StringUtil.getTag("sel", String.valueOf(item.isSelected())));
        bui.append(StringUtil.getTag("item", item.getSelecionados(0)));        
        return StringUtil.getTag(nome, bui.toString());
    }
    
    /**
     * A filter is restored only when it was saved as ticked; codes saved for an unticked filter
     * are ignored and the filter keeps its defaults.
     */
    private void setAtributosFiltro(CheckItemFiltro item, String atributos) {
        if ( StringUtil.getBoolean(atributos, "sel") ) {
            item.setSelected(true);
            item.setSelecionados(StringUtil.getValores(atributos, "item"));
        }
    }    
    
    /**
     * Builds the action buttons at the bottom, the requisition table in the centre and the filter
     * panel at the top, then wires keys and focus and restores the saved filter.
     */
    private void iniciar() {        
        getContentPane().setLayout(new BorderLayout());
        JPanel panelAux;
        getContentPane().add(panelAux = new JPanel(new BorderLayout()), BorderLayout.SOUTH);
        panelAux.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, new Component[] {
            buttonMarcarTodos, buttonDesmarcarTodos}), BorderLayout.WEST);
        panelAux.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[]{buttonOK, buttonCancelar}),
                     BorderLayout.EAST);        
        
        getContentPane().add(panelAux = ComponenteFactory.novoJPanel(new BorderLayout(), BorderFactory.createTitledBorder("Requisições")), BorderLayout.CENTER);
        // Only the checkbox column can be edited; the other columns are read only.
        modReq.setColunaEditavel(SELECIONADO);
        tableReq = ComponenteFactory.novoJTable(modReq, new int[] {30, 75, 0, 85, 25});
        modReq.setOrdenarColunas(true);
        // Header clicks go to modReq, which sorts the columns since setOrdenarColunas(true) was
        // called.
        tableReq.getTableHeader().addMouseListener(modReq);
        tableReq.setDefaultRenderer(String.class, CorTableCellRenderer.novaInstancia(4, 4, -1, 4));
        JScrollPane scroll = new JScrollPane(tableReq);
        // Keeps the preferred width but fixes the table area at 250 pixels high.
        scroll.setPreferredSize(new Dimension(scroll.getPreferredSize().width, 250));        
        panelAux.add(scroll, BorderLayout.CENTER);        
        
        getContentPane().add(panelAux = ComponenteFactory.novoJPanel(new GridBagLayout(), BorderFactory.createTitledBorder("Filtros")), BorderLayout.NORTH);
        GridBagConstraints cons = new GridBagConstraints();
        cons.fill = GridBagConstraints.BOTH;
        cons.insets = new Insets(1, 1, 1, 1);
        cons.gridwidth = 1;
        cons.gridheight = 1;
        cons.weightx = 0.5;
        cons.weighty= 0.5;
        cons.gridx = 0;
        cons.gridy = 0;
        // The filial filter is always created because getSelect and gravarParametros read it, but
        // it is shown only when data is not integrated between filiais; otherwise the collection
        // filter takes row 0.
        itemFilial = new CheckItemFiltro("Filiais", "Filtrar", "Filtrando Filiais", "");
        itemFilial.setDados("filiais_postocoleta", new String[]{"fil_codigo", "fil_descricao"}, 
                            new String[]{"Código", "Descrição"}, 
                            new int[]{70,0});
        itemFilial.setColunaHint(1);        
        if ( !Variaveis.integrarDadosEntreFiliais ) {
            panelAux.add(itemFilial, cons);
            cons.gridy = 1;
        } else {
            cons.gridy = 0;
        }
        cons.gridx = 0;
        // The other list filters receive "fil_codigo = " followed by the default filial as their
        // fourth argument; the filial filter receives an empty string there.
        itemColeta = new CheckItemFiltro("Coleta", "Filtrar", "Filtrando coletas", "fil_codigo = " + Variaveis.filialPadrao);
        itemColeta.setDados("coletas", new String[]{"col_codigo", "col_descricao"}, 
                            new String[]{"Código", "Descrição"}, 
                            new int[]{70,0});
        itemColeta.setColunaHint(1);        
        panelAux.add(itemColeta, cons);
        if ( !Variaveis.integrarDadosEntreFiliais ) {
            cons.gridy = 2;
        } else {
            cons.gridy--;
        }
        cons.gridx = 0;
        itemDestino= new CheckItemFiltro("Destino", "Filtrar", "Filtrando destinos", "fil_codigo = " + Variaveis.filialPadrao);
        itemDestino.setDados("destino", new String[]{"des_codigo", "des_descricao"}, 
                            new String[]{"Código", "Descrição"}, 
                            new int[]{70,0});
        itemDestino.setColunaHint(1);
        panelAux.add(itemDestino, cons);
        if ( !Variaveis.integrarDadosEntreFiliais ) {
            cons.gridy = 3;
        }
        cons.gridx = 0;
        itemConvenio= new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios", "fil_codigo = " + Variaveis.filialPadrao);
        itemConvenio.setDados("convenios", new String[]{"con_codigo", "con_fantasia"}, 
                            new String[]{"Código", "Fantasia"}, 
                            new int[]{70,0});
        itemConvenio.setColunaHint(1);
        panelAux.add(itemConvenio, cons);
        if ( !Variaveis.integrarDadosEntreFiliais ) {
            cons.gridy = 4;
        }
        
        cons.gridx = 0;
        itemSetor = new CheckItemFiltro("Setores", "Filtrar", "Filtrando setores", "fil_codigo = " + Variaveis.filialPadrao);
        itemSetor.setDados("setores", new String[]{"set_codigo", "set_descricao"}, 
                            new String[]{"Código", "Descrição"}, 
                            new int[]{70,0});
        itemSetor.setColunaHint(1);
        panelAux.add(itemSetor, cons);
        if ( !Variaveis.integrarDadosEntreFiliais ) {
            cons.gridy = 5;
        }
        
        cons.gridx = 0;
        itemExame = new CheckItemFiltro("Exames", "Filtrar", "Filtrando exames", "fil_codigo = " + Variaveis.filialPadrao);
        itemExame.setDados("exames", new String[]{"exa_codigo", "exa_descricao"}, 
                            new String[]{"Código", "Descrição"}, 
                            new int[]{70,0});
        itemExame.setColunaHint(1);
        panelAux.add(itemExame, cons);
        if ( !Variaveis.integrarDadosEntreFiliais ) {
            cons.gridy = 6;
        }
        
        cons.gridx = 0;
        cons.gridwidth = 1;
        // The left column holds the filters and the interval checkbox; labels go in column 1 and
        // input fields in column 2, next to the filter rows.
        panelAux.add(checkboxIntervaloHora, cons);
        
        cons.gridx = 1;
        cons.gridy = 0;
        panelAux.add(new JLabel("Data Inicial:"), cons);
        cons.gridx = 1;
        cons.gridy = 1;
        panelAux.add(new JLabel("Data Final:"), cons);
        cons.gridx = 1;
        cons.gridy = 2;
        panelAux.add(new JLabel("Hora Inicial:"), cons);
        cons.gridx = 1;
        cons.gridy = 3;
        panelAux.add(new JLabel("Hora Final:"), cons);
        cons.gridx = 2;
        cons.gridy = 0;
        buttonDataIni.setFocusable(false);
        // The date field and its picker button share a panel; that panel is what mostraData
        // receives as the button's parent.
        panelAux.add(ComponenteFactory.novoJPanelBorderLayout(textDataIni, null, null, buttonDataIni, null), cons);
        cons.gridx = 2;
        cons.gridy = 1;
        buttonDataFin.setFocusable(false);
        panelAux.add(ComponenteFactory.novoJPanelBorderLayout(textDataFin, null, null, buttonDataFin, null), cons);
        cons.gridx = 2;
        cons.gridy = 2;
        panelAux.add(textHoraIni, cons);
        cons.gridx = 2;
        cons.gridy = 3;
        panelAux.add(textHoraFin, cons);
        cons.gridx = 1;
        cons.gridy = 4;
        panelAux.add(new JLabel("Filtrar por data:"), cons);
        cons.gridx = 2;
        cons.gridy = 4;
        panelAux.add(comboTipoData, cons);
        cons.gridx = 2;
        cons.gridy = 6;
        cons.gridwidth = 1;
        // Consultar sits at row 6 of the field column.
        panelAux.add(buttonConsultar, cons);
        
        // Tratamento do enter para focar nos campos certos
        Funcoes.montaEnter((JComponent)getContentPane());
        
        // F2 opens the date picker for whichever date field has focus; with focus elsewhere it
        // does nothing.
        ScreenUtil.addActionMap((JComponent) getContentPane(),
                                KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true),
                                "F2",
                                new AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if ( textDataIni.hasFocus() ) {
                    Funcoes.mostraData(textDataIni, buttonDataIni, (JPanel) buttonDataIni.getParent(), true);
                } else if ( textDataFin.hasFocus() ) {
                    Funcoes.mostraData(textDataFin, buttonDataFin, (JPanel) buttonDataFin.getParent(), true);
                }
            }
        });
        // The space key flips the flag of the selected row, and only that row is repainted;
        // without a selected row the key is ignored.
        tableReq.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                int row = tableReq.getSelectedRow();
                tableReq.setFocusable(true); 
                if ( row >= 0 ) {
                    if ( e.getKeyCode() == KeyEvent.VK_SPACE) {
                        modReq.getRegistro(row).setValor(SELECIONADO, !modReq.getRegistro(row).getBoolean(SELECIONADO));
                        modReq.fireTableRowsUpdated(row, row);
                    }
                }
            }
        });
        // fim do tratamento
        ManualFocusPolicy policy = new ManualFocusPolicy();                
        // Explicit focus order, from the filters through the date, hour and type fields to
        // Consultar and the table.
        policy.setFirstComponent(this, itemFilial);        
        policy.setNextFocusableComponent(itemFilial, itemColeta);
        policy.setNextFocusableComponent(itemColeta, itemDestino);        
        policy.setNextFocusableComponent(itemDestino, itemConvenio);        
        policy.setNextFocusableComponent(itemConvenio, itemSetor);
        policy.setNextFocusableComponent(itemExame, textDataIni);        
        policy.setNextFocusableComponent(itemSetor, itemExame);        
        policy.setNextFocusableComponent(textDataIni, textDataFin);
        policy.setNextFocusableComponent(textDataFin, textHoraIni);
        policy.setNextFocusableComponent(textHoraIni, textHoraFin);
        policy.setNextFocusableComponent(textHoraFin, comboTipoData);
        policy.setNextFocusableComponent(comboTipoData, checkboxIntervaloHora);
        policy.setNextFocusableComponent(checkboxIntervaloHora, buttonConsultar);
        policy.setNextFocusableComponent(buttonConsultar, tableReq);
        setFocusTraversalPolicy(policy);        
        // Runs after every filter and field exists, since it writes into all of them.
        carregarParametros();
        // The size is fixed after pack, then the dialog is made non-resizable and centred on
        // screen.
        pack();
        setSize(getPreferredSize());
        setResizable(false);
        ScreenUtil.centralizar(this);
    }
}
