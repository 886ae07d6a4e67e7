/*
 * Pending-exam tab: it lists exams of the chosen equipment whose situation is SIT_PENDENTE,
 * narrowed by the filiais, coletas and destinos filters. The selected exam can be deleted from the
 * Excluir button or the Delete key. reloadExames builds the query, consultarExames maps its rows,
 * and the inherited setExames refills the table through popularExames. excluirExame needs the
 * PENDENTES_EXCLUIR permission and a yes answer, then logs the rows, deletes and reloads so the
 * table and the exames list stay in step.
 */
package evtevex.laboratorio.interfaceamento.liberacaoexame.remover;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AbaPendente extends AbaPadrao {

    /**
     * Eight columns. popularExames fills indexes 0 to 7 in this order, and the width array in the
     * constructor follows it too.
     */
    private static String[] colunas = {COL_CODIGO, COL_NOME, COL_SEXO, COL_IDADE, COL_DATA, COL_HORA, COL_MATERIAL, COL_EXAME};
    private JPanel panelNorth = new JPanel(new BorderLayout());
    private JPanel panelLinha = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private JButton buttonExcluir = new JButton("Excluir");

    public AbaPendente(LiberacaoExameMensagem liberacaoExameMensagem) {

        super(colunas, liberacaoExameMensagem);

        // Patient name gets 0, so it takes whatever width the fixed columns leave.
        int[] size = {90, 0, 40, 65, 80, 50, 50, 55}; //zero = automatico

        setTamanhoColunas(size);

        add(panelNorth, BorderLayout.NORTH);

        panelNorth.add(panelLinha, BorderLayout.CENTER);

        // One-pixel gaps and margin keep the button strip thin above the table.
        FlowLayout fl = (FlowLayout) panelLinha.getLayout();
        fl.setVgap(1);
        fl.setHgap(1);
        panelLinha.setLayout(fl);
        panelLinha.setBorder(BorderFactory.createTitledBorder("Linha Selecionada"));
        panelLinha.add(buttonExcluir);
        buttonExcluir.setMargin(new Insets(1, 1, 1, 1));

/**
 * Eventos de botoes=============================================================
 */
        buttonExcluir.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The selected view row is converted to a model index, which equals the index in
                // exames. -1 means nothing is selected, so nothing is deleted.
                int row = tabela.getSelectedRow() < 0 ? -1 : tabela.convertRowIndexToModel(tabela.getSelectedRow());
                if (row >= 0 && tabela.getRowCount() > 0) {
                    excluirExame(row);
                }
            }
        });

/**
 * Eventos de teclado da tabela==================================================
 */
        tabela.addKeyListener(new KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                tabelaKeyTyped(e);
            }
        });
    }

    // methods ==================================================================
    /**
     * Atualiza a tabela com os exames contidos na lista recebida
     */
    @Override
    public void popularExames() {

        // Before the first setExames there is no list, so nothing is added.
        if (exames == null) {
            return;
        }

        for (ExameInterfaceado e : exames) {
            Object[] linha = new Object[colunas.length];
            // The code column joins the filial and requisition codes, filial first, each
            // zero-filled by Funcoes.preencheZero to the digit counts from ParametrosGerais.
            String codigo = Funcoes.preencheZero(e.getFil_codigo(), ParametrosGerais.getDigitosTuboFilial());
            codigo += Funcoes.preencheZero(e.getReq_codigo(), ParametrosGerais.getDigitosTuboRequisicao());
            linha[0] = codigo;
            linha[1] = e.getPac_nome();
            linha[2] = e.getPac_sexo();
            linha[3] = e.getPac_idade();
            // Date and time are formatted to text here, so sorting these columns compares strings.
            linha[4] = Funcoes.formataData("dd/MM/yyyy", e.getReq_data());
            linha[5] = Funcoes.formataData("HH:mm", e.getReq_hora());
            linha[6] = e.getMco_descricao();
            linha[7] = e.getExa_codigo();

            addLinha(linha);
        }
    }

    /**
     * Busca nova lista de exames do banco de dados e atualiza o TableModel
     */
    @Override
    protected void reloadExames() {
        Statement st = Conexao.getStatement();
        StringBuilder sql = new StringBuilder();
        StringBuilder sqlwhere = new StringBuilder();
        ArrayList<String> parametros = new ArrayList<String>();

        // Column names match those read by consultarExames. req_urgente is true when either the
        // requisition or the exam row is urgent; a missing exam row counts as not urgent.
        sql.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, b.req_data, ");
        sql.append("b.req_hora, b.req_anomes, b.req_idade, c.pac_nome, c.pac_sexo, d.mco_abreviatura, ");
        sql.append("e.exr_dataentregaprev, a.ier_rackpos, (b.req_urgente or (coalesce(e.exr_urgente, false))) as req_urgente, " +
                "a.int_codigo, f.emi_alternativo, a.ier_situacao, a.usr_codigo, a.ier_xmlvalores, f.met_codigo ");
        // Left joins keep a pending row even when the requisition, patient, material, exam or
        // interface data is missing. Those fields then read as null, and the age number as 0.
        sql.append("from interfaceexamerequisicao a ");
        sql.append("left join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
        sql.append("left join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
        sql.append("left join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");
        sql.append("left join examerequisicao e on a.fil_codigo=e.fil_codigo and a.req_codigo=e.req_codigo ");
        sql.append(" and a.exa_codigo=e.exa_codigo and a.mco_codigo=e.mco_codigo ");
        sql.append("left join examematinterface f on a.fil_codigo=f.fil_codigo and a.exa_codigo=f.exa_codigo and a.mco_codigo=f.mco_codigo and a.int_codigo=f.int_codigo ");
        sql.append(" where ");

        // Branch codes are parsed as long and written inline, so a non-numeric entry throws
        // NumberFormatException out of this method.
        if (filiais != null && filiais.length > 0) {
            sqlwhere.append(" a.fil_codigo  in (");
            for (int i = 0; i < filiais.length; i++) {
                if (i > 0) {
                    sqlwhere.append(", ");
                }
                sqlwhere.append(Long.parseLong(filiais[i].trim()));
            }
            sqlwhere.append(")");
        }

        // Collection and destination codes are bound as parameters, added in placeholder order:
        // collections first, then destinations.
        if (coletas != null && coletas.length > 0) {
            if (sqlwhere.length() > 0) {
                sqlwhere.append(" and ");
            }
            sqlwhere.append(" b.col_codigo  in (");
            for (int i = 0; i < coletas.length; i++) {
                if (i > 0) {
                    sqlwhere.append(", ");
                }
                sqlwhere.append("?");
                parametros.add(coletas[i]);
            }
            sqlwhere.append(")");
        }

        if (destinos != null && destinos.length > 0) {
            if (sqlwhere.length() > 0) {
                sqlwhere.append(" and ");
            }
            sqlwhere.append(" b.des_codigo  in (");
            for (int i = 0; i < destinos.length; i++) {
                if (i > 0) {
                    sqlwhere.append(", ");
                }
                sqlwhere.append("?");
                parametros.add(destinos[i]);
            }
            sqlwhere.append(")");
        }

        sql.append(sqlwhere.toString());

        // The joining and is added only after some filter; with no filters the condition starts at
        // int_codigo. Example: filiais {1, 2} and coletas {A} give a.fil_codigo in (1, 2) and
        // b.col_codigo in (?) and a.int_codigo = equipamento and a.ier_situacao = 1, with A bound.
        if (sqlwhere.length() > 0) {
            sql.append(" and ");
        }

        sql.append(" a.int_codigo = ").append(equipamento);
        sql.append(" and a.ier_situacao = ").append(SIT_PENDENTE);  //PENDENTE
        // Ordering keeps the exams of one requisition and tube together.
        sql.append(" order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.exa_codigo ");

        // -1 is passed as the validation column for this tab's renderer.
        setExames(consultarExames(st, sql.toString(), parametros), -1);

        // Closed after the query results are already copied into the list.
        Conexao.fecharStatement(st);
    }

    /**
     * Binds each parameter as a string at positions 1 to n, then maps every row the same way as
     * executeSql, except that req_hora is read with getTime. The prepared statement is closed in
     * finally. On SQLException the error is shown and the rows read so far are returned.
     */
    private ArrayList<ExameInterfaceado> consultarExames(Statement st, String sql, ArrayList<String> parametros) {
        ArrayList<ExameInterfaceado> lista = new ArrayList<ExameInterfaceado>();
        try {
            PreparedStatement ps = st.getConnection().prepareStatement(sql);
            try {
                for (int i = 0; i < parametros.size(); i++) {
                    ps.setString(i + 1, parametros.get(i));
                }
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    String idade = rs.getInt("req_idade") + " " + Tipos.tipoIdade(rs.getString("req_anomes"));
                    ExameInterfaceado e = new ExameInterfaceado();
                    e.setFil_codigo(rs.getString("fil_codigo"));
                    e.setReq_codigo(rs.getString("req_codigo"));
                    e.setExa_codigo(rs.getString("exa_codigo"));
                    e.setMco_codigo(rs.getString("mco_codigo"));
                    e.setRec_codigo(rs.getString("rec_codigo"));
                    e.setReq_data(rs.getDate("req_data"));
                    e.setReq_hora(rs.getTime("req_hora"));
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
                    lista.add(e);
                }
            } finally {
                ps.close();
            }
        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "LiberacaoExame: 278");
        }
        return lista;
    }

    // events exames ============================================================
    public void excluirExame(int row) {

        // Without the PENDENTES_EXCLUIR permission, only a message is sent and nothing is deleted.
        if (Acesso.getAcesso(PENDENTES_EXCLUIR)) {
            Statement st;
            try {
                // row must be a model index, since it indexes exames directly.
                ExameInterfaceado e = exames.get(row);
                String req_codigo = e.getReq_codigo();
                String pac_nome = e.getPac_nome();
                String exa_codigo = e.getExa_codigo();
                String mco_codigo = e.getMco_codigo();
                String rec_codigo = e.getRec_codigo();
                String fil_codigo = e.getFil_codigo();
                String int_codigo = e.getInt_codigo();

                StringBuilder msg = new StringBuilder("Tem certeza que deseja excluir o exame selecionado de ");
                msg.append(pac_nome);
                msg.append("?");

                int answer = Funcoes.showPerguntaSimNao(Laboratorio.getInstancia(), "", msg.toString());

                // The statement is opened only after the user confirms, so a cancel touches
                // nothing in the database.
                if (answer == JOptionPane.YES_OPTION) {

                    st = Conexao.getStatement();

                    // Logging runs first so it can read the rows before BDUtil.deletarExame is
                    // called with the same keys.
                    gravaLogExclusaoRequisicao(this, st, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, exa_codigo, "Pendente");

                    BDUtil.deletarExame(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);

                    // Conexao.arquivaSQL is reached only when logging and the delete both returned
                    // without exception; otherwise the catch calls Conexao.anulaSQL.
                    Conexao.arquivaSQL();

                    st.close();

                    // Reloading rebuilds both exames and the table, so model indexes match the
                    // list again once the row is gone.
                    reloadExames();

                    novaMensagem("Exame excluídos com sucesso deste interfaceamento");
                }

            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
                try {
                    Conexao.anulaSQL();
                } catch (SQLException ex) {
                    ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
                } finally {
                    // This is in finally, so the table is reloaded even if anulaSQL itself fails.
                    reloadExames();
                }
            }
            // Focus returns to the table whether the deletion succeeded, failed or was cancelled.
            tabela.grabFocus();
        } else {
            novaMensagem("Você não possui acesso para excluir exames");
        }
    }

    /**
     * Eventos de teclado na tabela
     */
    public void tabelaKeyTyped(KeyEvent e) {
        // Alt combinations are consumed, so they do nothing here.
        if (e.isAltDown()) {
            e.consume();
        } else {
            // keyTyped carries a character, and VK_DELETE has the same value as the DEL character,
            // so the Delete key matches here. It uses the same view-to-model conversion as the
            // button.
            if (e.getKeyChar() == KeyEvent.VK_DELETE) {
                int row = tabela.getSelectedRow() < 0 ? -1 : tabela.convertRowIndexToModel(tabela.getSelectedRow());
                if (row >= 0 && tabela.getRowCount() > 0) {
                    excluirExame(row);
                }
            } else {
                // Any other typed key only asks for focus back on the table.
                tabela.grabFocus();
            }
        }
    }
}
