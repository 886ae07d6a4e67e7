/*
 * Runs a cash-entry search on a background thread and shows the result inside a panel supplied by
 * the caller. The caller sets the filters through the setters and then starts the thread. run
 * builds the SQL in sqlLancamento, turns each row into a DadosCaixa through adicionaLancamento and
 * appends a DadosTotalCaixa from calculaTotal as the final row. It then swaps the progress
 * messages for a scrollable table and re-enables the button after the success, empty and SQL-error
 * paths.
 */
package evtevex.laboratorio.util.caixa;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class PesquisaCaixa extends Thread {

    /**
     * panelMensagens uses absolute positioning for the stacked status labels; panelProgresso
     * receives the progress bar once the row count is known.
     */
    private JPanel panelProgresso, panelMensagens, panel;
    private JButton button;
    private Frame owner;
    private JTable tabela;
    private JScrollPane scroll;
    private ModeloGridTable modeloTabela;
    private JProgressBar progresso;
    /**
     * Vertical position of the next status label; starts at 5 and moves down 15 per message.
     */
    private int linha = 5;
    /**
     * A null or empty array in any of these three filters leaves that column unrestricted.
     */
    private String[] filtroEstacao;
    private String[] filtroUsuario;
    private String[] filtroConta;
    private String dataInicio;
    private String dataFim;
    private String horaInicio;
    private String horaFim;
    /**
     * Starts empty, which the query treats as no payment-type filter.
     */
    private String pagamento = "";

    /**
     * Names the thread and gives it minimum priority. It then replaces the panel's layout with a
     * BorderLayout holding the messages in the centre and the progress bar at the bottom.
     */
    public PesquisaCaixa(Frame owner, JPanel panel, JButton button) {
        super("Thread - consulta caixa");
        this.setPriority(Thread.MIN_PRIORITY);
        this.panel = panel;
        this.button = button;
        this.owner = owner;
        this.panel.setLayout(new java.awt.BorderLayout());
        this.panelMensagens = new JPanel(null);
        this.panelProgresso = new JPanel(new java.awt.BorderLayout());
        this.panel.add(panelMensagens, java.awt.BorderLayout.CENTER);
        this.panel.add(panelProgresso, java.awt.BorderLayout.SOUTH);
    }

    @Override
    public void run() {
        // Status labels are added from this worker thread, not the event thread.
        mostraMensagem("Analisando filtros...");        
        Statement st = Conexao.getStatement();
        try {

            mostraMensagem("Selecionando lançamentos...");

            ResultSet rs = Conexao.executeQuery(st, sqlLancamento());

            // This first next() only decides whether any entry exists; an empty result goes
            // straight to the "no entries" message.
            if (rs.next()) {

                // Its result becomes the progress maximum; the bar advances by one for each row
                // the loop below adds.
                int maximoProgresso = DBUtil.qtdeRegistros(rs);

                progresso = new JProgressBar(0, maximoProgresso);

                mostraMensagem("Validando lançamentos...");

                panelProgresso.add(progresso, java.awt.BorderLayout.CENTER);
                panelProgresso.repaint();

                tabela = new JTable();

                // A single blank column: each row carries one whole object that RenderDadosCaixa
                // draws.
                modeloTabela = new ModeloGridTable(new String[]{""});
                tabela.setModel(modeloTabela);
                scroll = new JScrollPane(tabela);
                tabela.setDefaultRenderer(Object.class, new RenderDadosCaixa());
                tabela.setShowGrid(false); //não exibo as bordas
                scroll.setBounds(5, 70, panel.getWidth() - 10, 200);

                while (rs.next()) {
                    adicionaLancamento(new DadosCaixa(), rs);
                    progresso.setValue(progresso.getValue() + 1);
                }

                rs.close();

                // Computed before it is added, so the total never counts itself; calculaTotal also
                // skips any cell that is not a DadosCaixa.
                DadosTotalCaixa total = new DadosTotalCaixa();
                calculaTotal(total);
                modeloTabela.addLine(new Object[]{total});

                // Clears the status labels and the progress bar; the scroll pane is then installed
                // on the event thread through invokeLater.
                panel.removeAll();

                SwingUtilities.invokeLater(new Runnable(){
                    @Override
                    public void run(){
                        panel.setLayout(new java.awt.BorderLayout());
                        panel.add(scroll, java.awt.BorderLayout.CENTER);
                        panel.revalidate();
                    }
                });

                tabela.requestFocus();

            } else {
                mostraMensagem("Não há lançamentos no período selecionado");
            }

        } catch (SQLException ex) {
            // Also reached when codigoNumerico rejects a filter value, because that error is
            // raised as SQLException while the query is being built.
            Funcoes.mensagem(owner, "Não foi possível selecionar lançamentos", Funcoes.MENSAGEM_ERRO);
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "PesquisaCaixa");
        }

        // Runs after the success, empty and SQL-error paths alike, so the statement is closed and
        // the button is usable again for another search.
        Conexao.fecharStatement(st);       
        button.setEnabled(true);
    }

    /**
     * Example: rows C 100.0, D 30.0 and c 20.0 give two credits totalling 120.0, one debit of 30.0
     * and three entries in all. modeloTabela must already exist, which run ensures by creating it
     * first.
     */
    private void calculaTotal(DadosTotalCaixa dados) throws SQLException {
        if (modeloTabela.getRowCount() < 1) {
            return;
        }

        for (int i = 0; i < modeloTabela.getRowCount(); i++) {
            if (modeloTabela.getValueAt(i, 0) instanceof DadosCaixa) {
                DadosCaixa caixa = (DadosCaixa) modeloTabela.getValueAt(i, 0);
                if (caixa.getTipo().equalsIgnoreCase("C")) {
                    dados.setQtdeCredito(dados.getQtdeCredito() + 1);
                    dados.setTotalCredito(dados.getTotalCredito() + caixa.getValor());
                } else {
                    dados.setQtdeDebito(dados.getQtdeDebito() + 1);
                    dados.setTotalDebito(dados.getTotalDebito() + caixa.getValor());
                }
                dados.setQtdeLancamentos(dados.getQtdeLancamentos() + 1);
            }
        }
    }

    /**
     * Copies each column selected by sqlLancamento into the holder by name and appends it as a new
     * table row; a name absent from the select list makes the getter throw SQLException.
     */
    private void adicionaLancamento(DadosCaixa d, ResultSet rs) throws SQLException {
        d.setAgencia(rs.getString("lcx_agencia"));
        d.setBanco(rs.getInt("lcx_banco"));
        d.setCodigo(rs.getInt("lcx_codigo"));
        d.setCodigoConta(rs.getInt("cco_reduzido"));
        d.setCodigoEstacao(rs.getInt("est_codigo"));
        d.setCodigoRequisicao(rs.getInt("req_codigo"));
        d.setCodigoUsuario(rs.getString("usr_codigo"));
        d.setConciliacao(rs.getDate("lcx_conciliacao"));
        d.setConta(rs.getString("lcx_conta"));
        d.setContaConta(rs.getString("cco_conta"));
        d.setDataHora(rs.getTimestamp("lcx_datahora"));
        d.setDescricaoEstacao(rs.getString("est_descricao"));
        d.setDocumento(rs.getString("lcx_documento"));
        d.setNomeUsuario(rs.getString("usr_nome"));
        d.setNumeroCartao(rs.getString("lcx_nrcartao"));
        d.setNumeroCheque(rs.getString("lcx_nrcheque"));
        d.setObs(rs.getString("lcx_obs"));
        d.setOperadoraCartao(rs.getString("lcx_cartaocredito"));
        d.setTipo(rs.getString("lcx_tipo"));
        d.setTipoDocumento(rs.getString("lcx_tipodocumento"));
        d.setTipoPagamento(rs.getString("lcx_tipopagamento"));
        d.setTitularConta(rs.getString("cco_titular"));
        d.setValidadeCartao(rs.getDate("lcx_validadecartao"));
        d.setValor(rs.getDouble("lcx_valor"));
        d.setVencimento(rs.getDate("lcx_vencimento"));
        d.setRequisicaoExcluida(rs.getBoolean("req_excluida"));
        modeloTabela.addLine(new Object[]{d});
    }

    /**
     * Places each label at a fixed x of 10 and at the current y, so messages stack downward;
     * panelMensagens must already sit inside a window, because getTopLevelAncestor is
     * dereferenced.
     */
    private void mostraMensagem(String mensagem) {
        final JLabel label = new JLabel(mensagem);
        panelMensagens.add(label);
        label.setBounds(10, linha, 350, 25);
        panelMensagens.revalidate();
        panelMensagens.getTopLevelAncestor().repaint();
        linha += 15;
    }

    /**
     * Varargs: a call with no arguments gives an empty array, which disables that filter just as
     * null does.
     */
    public void setFiltroEstacao(String... filtro) {
        this.filtroEstacao = filtro;
    }

    public void setFiltroUsuario(String... filtro) {
        this.filtroUsuario = filtro;
    }

    public void setFiltroConta(String... filtro) {
        this.filtroConta = filtro;
    }

    public void setDataInicio(String data) {
        this.dataInicio = data;
    }

    public void setDataFim(String data) {
        this.dataFim = data;
    }

    public void setHoraInicio(String hora) {
        this.horaInicio = hora;
    }

    public void setHoraFim(String hora) {
        this.horaFim = hora;
    }

    public void setPagamento(String pagamento){
        this.pagamento = pagamento;
    }

    /**
     * Builds one SQL string by concatenation. The inner joins drop entries lacking a requisition
     * link, user, station or account, and an entry linked to several requisitions appears once per
     * link. Only requisicao is a left join, so req_excluida may be NULL.
     */
    private String sqlLancamento() throws SQLException {
        StringBuilder buf = new StringBuilder("");
        buf.append("select a.lcx_codigo, a.lcx_tipo, a.lcx_datahora, a.lcx_valor, a.lcx_banco, a.lcx_agencia, ");
        buf.append("a.lcx_documento, a.lcx_obs, a.lcx_tipodocumento, a.lcx_tipopagamento, a.usr_codigo, ");
        buf.append("a.cco_reduzido, a.lcx_nrcheque, a.lcx_validadecartao, a.lcx_nrcartao, a.lcx_cartaocredito, ");
        buf.append("a.lcx_conta, a.lcx_conciliacao, a.lcx_vencimento, a.est_codigo, r.req_excluida, ");
        buf.append("b.req_codigo, ");
        buf.append("c.usr_nome, d.est_descricao, e.cco_conta, e.cco_titular ");
        buf.append("from lanctocaixa a ");
        buf.append("join requisicaolanctocaixa b on a.fil_codigo = b.fil_codigo and a.lcx_codigo = b.lcx_codigo and a.est_codigo = b.est_codigo ");
        buf.append("join usuario c on a.usr_codigo = c.usr_codigo ");
        buf.append("join estacoes d on a.est_codigo = d.est_codigo ");
        buf.append("join contacorrente e on a.fil_codigo = e.fil_codigo and a.cco_reduzido = e.cco_reduzido ");
        buf.append("left join requisicao r on b.fil_codigo = r.fil_codigo and b.req_codigo = r.req_codigo ");
        buf.append(" where a.fil_codigo = ");
        // Restricts the search to the default branch held in Variaveis.
        buf.append(Variaveis.filialPadrao);

        if (filtroEstacao != null && filtroEstacao.length > 0) {
            buf.append(" and a.est_codigo in (");

            for (int i = 0; i < filtroEstacao.length; i++) {
                // Each station code goes through codigoNumerico, so " 007 " becomes 7 and any
                // non-numeric text aborts the query.
                buf.append(codigoNumerico(filtroEstacao[i]));
                if (i < filtroEstacao.length - 1) {
                    buf.append(",");
                }
            }
            buf.append(")");
        }

        if (filtroUsuario != null && filtroUsuario.length > 0) {
            buf.append(" and a.usr_codigo in (");

            // User codes are quoted text; a null element is written as the literal 'null', because
            // String.valueOf turns it into that word.
            for (int i = 0; i < filtroUsuario.length; i++) {
                buf.append("'");
                // aspas duplicadas para não quebrar o literal SQL
                buf.append(String.valueOf(filtroUsuario[i]).replace("'", "''"));
                buf.append("'");

                if (i < filtroUsuario.length - 1) {
                    buf.append(",");
                }
            }
            buf.append(")");
        }

        if (filtroConta != null && filtroConta.length > 0) {
            buf.append(" and a.cco_reduzido in (");

            for (int i = 0; i < filtroConta.length; i++) {
                buf.append(codigoNumerico(filtroConta[i]));
                if (i < filtroConta.length - 1) {
                    buf.append(",");
                }
            }
            buf.append(")");
        }

        // Both date bounds are inclusive and compare only the date part, written in MM/dd/yyyy
        // form after Funcoes.verificaData accepts the input.
        if (Funcoes.verificaData(dataInicio)) {
            buf.append(" and cast(a.lcx_datahora as date) >= '");
            buf.append(Funcoes.formataData("MM/dd/yyyy", dataInicio));
            buf.append("' ");
        }

        if (Funcoes.verificaData(dataFim)) {
            buf.append(" and cast(a.lcx_datahora as date) <= '");
            buf.append(Funcoes.formataData("MM/dd/yyyy", dataFim));
            buf.append("' ");
        }

        // Time bounds are checked apart from the dates, so days 1 to 5 with 08:00 to 12:00 select
        // the morning entries of each of those days rather than one continuous span.
        if (Funcoes.verificaHora(horaInicio)) {
            buf.append(" and cast(a.lcx_datahora as time) >= '");
            buf.append(horaInicio);
            buf.append("' ");
        }

        if (Funcoes.verificaHora(horaFim)) {
            buf.append(" and cast(a.lcx_datahora as time) <= '");
            buf.append(horaFim);
            buf.append("' ");
        }

        // The whole value becomes one quoted literal inside IN, so "A,B" matches only a payment
        // type equal to that exact text, not A or B.
        if(!Funcoes.textoVazio(pagamento)){
            buf.append(" and a.lcx_tipopagamento IN ('");
            buf.append(pagamento.replace("'", "''"));
            buf.append("') ");
        }

        // Orders by entry code and then by type, which becomes the row order of the table.
        buf.append(" order by a.lcx_codigo, a.lcx_tipo");

        return buf.toString();
    }

    /**
     * Normalises a code by parsing it as a long: "12 " gives "12" and "007" gives "7". A null
     * element reaches parseLong as "null" and, like any non-numeric text, is reported as a
     * SQLException naming the bad value.
     */
    private static String codigoNumerico(String valor) throws SQLException {
        try {
            return String.valueOf(Long.parseLong(String.valueOf(valor).trim()));
        } catch (NumberFormatException ex) {
            throw new SQLException("Código inválido no filtro: " + valor);
        }
    }
}
