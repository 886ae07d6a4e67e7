/*
 * Base panel for the exam-release tabs: it holds a read-only, sortable table over a list of
 * ExameInterfaceado records and fills it through subclass hooks. It also offers shared helpers
 * that map query rows into records and log a requisition's rows before they are deleted. setExames
 * installs the list, builds a TableRenderer over it, clears the model and calls popularExames.
 * popularExames must add one row per record in list order, so a model row index is also the
 * record's index. Callers set the filter fields (filiais, coletas, destinos, equipamento), and
 * subclasses read them in reloadExames; progress text goes to the optional LiberacaoExameMensagem.
 */
package evtevex.laboratorio.interfaceamento.liberacaoexame.remover;

import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public abstract class AbaPadrao extends JPanel {

    /**
     * Situation codes matched against the ier_situacao column; AbaPendente filters on
     * SIT_PENDENTE.
     */
    public static final int SIT_NAO_ENVIADO = 0;
    public static final int SIT_PENDENTE = 1;
    public static final int SIT_PRONTO = 2;
    public static final int SIT_REPETINDO = 3;
    public static final int SIT_COM_REPETICAO = 4;
    public static final int SIT_PRONTO_VALIDADO = 7;
    public static final int SIT_EXPORTADO = 8;
    public static final String COL_CODIGO = "Código";
    public static final String COL_NOME = "Paciente";
    public static final String COL_SEXO = "Sexo";
    public static final String COL_IDADE = "Idade";
    public static final String COL_DATA = "Data";
    public static final String COL_HORA = "Hora";
    public static final String COL_MATERIAL = "Mat.";
    public static final String COL_EXAME = "Exame";
    public static final String COL_SITUACAO = "Situação";
    public static final String COL_RESQUANTI = "Quanti";
    public static final String COL_REPQUANTI = "R.Quanti";
    public static final String COL_RESQUALI = "Quali";
    public static final String COL_REPQUALI = "R.Quali";
    public static final int TIPO_NORMAL = 0;
    public static final int TIPO_ALERTA = 1;
    public static final int TEMPO_STATUS_PADRAO = 10000;
    public static final int TEMPO_ALERTA_PADRAO = 5000;
    /**
     * Permission codes passed to Acesso.getAcesso; AbaPendente checks PENDENTES_EXCLUIR before
     * deleting.
     */
    public static final long PRONTOS_EXCLUIR = 1001003001L;
    public static final long PRONTOS_EXPORTAR = 1001003002L;
    public static final long PRONTOS_LIBERAR_UM = 1001003003L;
    public static final long PRONTOS_EDITAR = 1001003005L;
    public static final long PRONTOS_EDITAR_VALIDO = 1001003009L;
    public static final long PENDENTES_EXCLUIR = 1001002001L;
    /**
     * Current records. After setExames, element i backs model row i, not view row i, because the
     * sorter may reorder the view.
     */
    protected ArrayList<ExameInterfaceado> exames = null;
    protected String[] colunas = null;
    protected String[] filiais;
    protected String[] coletas;
    protected String[] destinos;
    protected int equipamento;
    protected int colunaOrdenada = -1;    //-1 sem ordenacao
    protected JTable tabela;
    protected DefaultTableModel model;
    private JScrollPane scrollTabela;
    /**
     * Rebuilt on every setExames, so it reads the same list the table was filled from.
     */
    protected TableRenderer renderer;
    private LiberacaoExameMensagem liberacaoExameMensagem = null;

    public AbaPadrao(LiberacaoExameMensagem liberacaoExameMensagem) {
        this(null, liberacaoExameMensagem);
    }

    public AbaPadrao(String[] colunas, LiberacaoExameMensagem liberacaoExameMensagem) {

        setLayout(new BorderLayout());

        this.colunas = colunas;

        this.liberacaoExameMensagem = liberacaoExameMensagem;

        // colunas must be assigned before createModel, which passes it as the column headers.
        model = createModel();

        tabela = new JTable(model);

        // With a sorter the view order can differ from the model, so selected rows must go through
        // convertRowIndexToModel before indexing exames.
        RowSorter<TableModel> sorter = new TableRowSorter<TableModel>(model);
        tabela.setRowSorter(sorter);

        scrollTabela = new JScrollPane(tabela);
        add(scrollTabela, BorderLayout.CENTER);

    }

    /**
     * Define o tamanho das colunas caso os valores sejam informados
     */
    public void setTamanhoColunas(int[] tamanho) {
        // Index i applies to column i. Entries of zero or less leave that column at its automatic
        // width, and an array longer than the column count makes getColumn throw.
        for (int i = 0; i < tamanho.length; i++) {
            if (tamanho[i] > 0) {
                // Equal min and max fix the width, so the user cannot drag it.
                tabela.getColumnModel().getColumn(i).setMinWidth(tamanho[i]);
                tabela.getColumnModel().getColumn(i).setMaxWidth(tamanho[i]);
                tabela.getColumnModel().getColumn(i).setPreferredWidth(tamanho[i]);
                tabela.getColumnModel().getColumn(i).setWidth(tamanho[i]);
            }
        }
    }

    /**
     * Atualiza a tabela com os exames contidos na lista recebida
     */
    public void setExames(ArrayList<ExameInterfaceado> exames, int colunaValidacao) {
        this.exames = exames;
        renderer = new TableRenderer(exames, colunas, tabela);
        renderer.setColunaValidacao(colunaValidacao);
        tabela.setDefaultRenderer(Object.class, renderer);
        // Clearing before populating keeps model rows and list indexes aligned; without it, the
        // new rows would follow the old ones.
        limparExames();
        popularExames();
        tabela.revalidate();
        tabela.repaint();
    }

    /**
     * Adiciona na tabela uma linha para cada exame da lista atual
     */
    protected abstract void popularExames();

    protected abstract void reloadExames();

    /**
     * Cria um DefaultModel com o tipo de tabela que sera' usado por esta aba
     * @return tabela criada e pronta para ser adicionada as linhas
     */
    protected DefaultTableModel createModel() {
        return new DefaultTableModel(null, colunas) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }

            @Override
            public Class getColumnClass(int column) {
                //cria um objeto baseado no valor da primeira linha
                final Class returno;
                // Checking row 0 lets the sorter compare by the real value type, so numbers
                // compare numerically. An empty table or a null in row 0 falls back to Object,
                // which the sorter compares by its string form.
                if (getRowCount() > 0 && column >= 0 && column < getColumnCount() && getValueAt(0, column) != null) {
                    returno = getValueAt(0, column).getClass();
                } else {
                    returno = Object.class;
                }
                return returno;
            }
        };
    }

    public void limparExames() {
        // Removes the first row until none remain, firing one removal event per row.
        while (model.getRowCount() > 0) {
            model.removeRow(0);
        }
    }

    protected void addLinha(Object[] linha) {
        model.addRow(linha);
    }

    /**
     * Envia uma mensagem sobre o andamento das operacoes
     * @param texto mensagem que sera enviada
     */
    protected void novaMensagem(String texto) {
        // Without a listener the message is dropped silently.
        if (liberacaoExameMensagem != null) {
            liberacaoExameMensagem.mensagemEnviada(texto);
        }
    }

    /*
     * Avanca uma linha na tabela para melhorar a usabilidade do programa
     */
    public void stepSelection() {
        // Works in view indexes. With nothing selected (-1) it selects the first row if one
        // exists; on the last row it leaves the selection unchanged.
        int row = tabela.getSelectedRow();
        if (row + 1 < tabela.getRowCount()) {
            row++;
            tabela.setRowSelectionInterval(row, row);
        }
    }

    /**
     * Retorna lista de exame interfaceado com os demais dados necessarios
     * para a montagem dos dados para as tabelas das telas
     * @param st
     * @param sql
     * @return ArrayList com os dados da consulta
     */
    protected ArrayList<ExameInterfaceado> executeSql(Statement st, String sql) {
        ResultSet rs;
        // This local list shadows the exames field; the caller decides whether to install it.
        ArrayList<ExameInterfaceado> exames = new ArrayList<ExameInterfaceado>();
        ExameInterfaceado e;
        try {
            // On SQLException the error is shown and the records read so far are returned, so the
            // result may be partial or empty but is not null.
            rs = Conexao.executeQuery(st, sql);
            while (rs.next()) {
                // Age text is req_idade, a space, then the unit that Tipos.tipoIdade returns for
                // req_anomes.
                String idade = rs.getInt("req_idade") + " " + Tipos.tipoIdade(rs.getString("req_anomes"));
                e = new ExameInterfaceado();
                e.setFil_codigo(rs.getString("fil_codigo"));
                e.setReq_codigo(rs.getString("req_codigo"));
                e.setExa_codigo(rs.getString("exa_codigo"));
                e.setMco_codigo(rs.getString("mco_codigo"));
                e.setRec_codigo(rs.getString("rec_codigo"));
                e.setReq_data(rs.getDate("req_data"));
                e.setReq_hora(rs.getTimestamp("req_hora"));
                e.setPac_idade(idade);
                e.setPac_nome(rs.getString("pac_nome"));
                e.setPac_sexo(rs.getString("pac_sexo"));
                e.setMco_descricao(rs.getString("mco_abreviatura"));
                e.setExr_dataentregaprev(rs.getDate("exr_dataentregaprev"));
                e.setReq_urgente(rs.getBoolean("req_urgente"));
                e.setInt_codigo(rs.getString("int_codigo"));
                e.setEmi_alternativo(rs.getString("emi_alternativo"));
                e.setIer_situacao(rs.getString("ier_situacao"));
                e.setUsr_codigo(rs.getString("usr_codigo"));
                e.setIer_xmlvalores(rs.getString("ier_xmlvalores"));
                e.setMetCodigo(rs.getString("met_codigo"));
                exames.add(e);
            }
        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "LiberacaoExame: 278");
        }
        return exames;
    }

    public void setFiliais(String[] filiais) {
        this.filiais = filiais;
    }

    public void setColetas(String[] coletas) {
        this.coletas = coletas;
    }

    public void setDestinos(String[] destinos) {
        this.destinos = destinos;
    }

    public void setEquipamento(int equipamento) {
        this.equipamento = equipamento;
    }

    protected void gravaLogExclusaoRequisicao(Object pai, Statement st, String filial, String interfaceamento,
            String requisicao, String material, String tubo, String exame, String aba) throws Exception {
        // Round-tripping through int strips leading zeros, so "000123" becomes "123". A
        // non-numeric code throws NumberFormatException to the caller.
        requisicao = Integer.toString(Integer.parseInt(requisicao));
        StringBuilder buf = new StringBuilder();
        StringBuilder motivo = new StringBuilder();
        Date d = new Date();
        // The reason text records the tab name, the current date and time, the logged-in user and
        // the exam codes.
        motivo.append("Requisição excluida na tela de liberação do interfaceamento na ").append(aba).append(" na data ").append(Funcoes.formataData("dd/MM/yyyy", d)).append(" às ").append(Funcoes.formataData("HH:mm", d)).append(" pelo usuario: ").append(Variaveis.login);
        motivo.append("\n\nExame(s) excluído(s) : ").append(exame);
        ArrayList<String> parametros = new ArrayList<String>();
        // Numeric keys are parsed as long and written into the SQL text; exam codes go in as bound
        // string parameters instead.
        buf.append(" where fil_codigo = ").append(Long.parseLong(filial.trim()));
        buf.append(" and req_codigo = ").append(requisicao);
        if (!Funcoes.textoVazio(interfaceamento)) {
            buf.append(" and int_codigo = ").append(Long.parseLong(interfaceamento.trim()));
        }
        if (!Funcoes.textoVazio(material)) {
            buf.append(" and mco_codigo = ").append(Long.parseLong(material.trim()));
        }
        if (!Funcoes.textoVazio(exame)) {
            // Exam codes are separated by single spaces. "10 20" gives exa_codigo in (?, ?) with
            // parameters 10 and 20, and the empty piece from a double space is skipped. With one
            // piece the whole exame string is bound untrimmed.
            String exas[] = exame.split(" ");
            if (exas.length == 1) {
                buf.append(" and exa_codigo = ?");
                parametros.add(exame);
            } else {
                buf.append(" and exa_codigo in (");
                int i = 0;
                for (String s : exas) {
                    if (!Funcoes.textoVazio(s)) {
                        if (i > 0) {
                            buf.append(", ");
                        }
                        buf.append("?");
                        parametros.add(s);
                        i++;
                    }
                }
                buf.append(")");
            }
        }
        if (!Funcoes.textoVazio(tubo)) {
            buf.append(" and rec_codigo = ").append(Long.parseLong(tubo.trim()));
        }
        ArrayList<Registro> regs = new ArrayList<Registro>();
        ArrayList<String> tabelas = new ArrayList<String>();
        // The same where clause runs against both tables. Each row found is paired with its table
        // name at the same index of tabelas and regs.
        for (String tabela : new String[]{"interfaceexamerequisicao", "interfaceexamerequisicaodesm"}) {
            // Each statement is closed in finally even if binding or the query fails; the
            // exception then propagates out of this method.
            PreparedStatement ps = st.getConnection().prepareStatement("select * from " + tabela + buf);
            try {
                for (int i = 0; i < parametros.size(); i++) {
                    ps.setString(i + 1, parametros.get(i));
                }
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    tabelas.add(tabela);
                    regs.add(new Registro(rs));
                }
            } finally {
                ps.close();
            }
        }

        // Nothing is logged when neither table has a matching row. The key column list is passed
        // as a single comma-separated string.
        if (tabelas.size() > 0) {
            DBUtil.gravaLogXML(st, filial, regs.toArray(new Registro[regs.size()]), tabelas.toArray(new String[tabelas.size()]), "Interfaceamento", requisicao, new String[]{"fil_codigo, int_codigo, exa_codigo, mco_codigo, req_codigo, rec_codigo"}, "E", motivo.toString());
        }

    }

}
