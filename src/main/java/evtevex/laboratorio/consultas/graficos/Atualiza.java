/*
 * Runs as a background thread that, on each pass, sums the requisition total and the amount paid
 * for a branch (or a comma-separated list of branches) on one day. It records both sums in two
 * time series at the current minute, then sleeps. Filter values can be changed between passes with
 * the setters; atualizar runs one pass at once on the caller's thread, using the same statement.
 */
package evtevex.laboratorio.consultas.graficos;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;

class Atualiza extends Thread {

    boolean stop = false;
    /**
     * Minutes to sleep between passes.
     */
    int tempo = 1;
    Statement st;
    TimeSeries total;
    TimeSeries recebido;
    JFreeChart chart;
    TextTitle subtitulo1 = new TextTitle("Filial: ");
    TextTitle subtitulo2 = new TextTitle("Data: ");
    String filial = Variaveis.filialPadrao;
    Date data = new Date();

    public Atualiza(TimeSeries total, TimeSeries recebido, JFreeChart chart) {
        super("graficos - evtevex");
        st = Conexao.getStatement();
        this.total = total;
        this.recebido = recebido;
        this.chart = chart;
        this.chart.setTitle("Total requisição por total recebido");
        // The branch and date subtitles are added only while the chart has at most one subtitle.
        if (chart.getSubtitleCount() <= 1) {
            chart.addSubtitle(subtitulo1);
            chart.addSubtitle(subtitulo2);
        }
    }

    @Override
    public void run() {
        // The stop flag is checked only between passes, so after parar the thread ends once the
        // current sleep is over.
        while (!stop) {
            this.buscaDados(filial, data, true);
        }
    }

    private void buscaDados(String filial, Date data, boolean sleep) {
        int casas = ParametrosGerais.getCasasPrecoExame();
        StringBuffer buf = new StringBuffer("select round(sum(req_total), " + casas + ") as totalRequisicao, round(sum(req_totpago), " + casas + ") as totalPago ");
        buf.append("from requisicao ");
        buf.append("where fil_codigo ");
        // A comma after the first character switches to an IN list; for example "1,3" gives
        // fil_codigo in (1,3).
        if (filial.indexOf(",") > 0) {
            buf.append(" in (");
            buf.append(filial);
            buf.append(")");
        } else {
            buf.append("= ");
            buf.append(filial);
        }
        // With a null date the database's current_date is used; otherwise the date is written as
        // MM/dd/yyyy.
        if (data == null) {
            buf.append(" and req_data = current_date");
        } else {
            buf.append(" and req_data = '");
            buf.append(Funcoes.formataData("MM/dd/yyyy", data));
            buf.append("'");
        }
        buf.append(" and req_excluida = false ");
        subtitulo1.setText("Filial: " + (filial.equals(Variaveis.filialPadrao) ? Variaveis.descricaoFilialPadrao + " (" + filial + ")" : filial));
        subtitulo2.setText("Data: " + Funcoes.formataData(data == null ? new Date() : data));
        try {
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            while (rs.next()) {
                // addOrUpdate on the current Minute means that two passes within the same minute
                // overwrite one point instead of adding a second.
                total.addOrUpdate(new Minute(new Date()), rs.getDouble("totalRequisicao"));
                recebido.addOrUpdate(new Minute(new Date()), rs.getDouble("totalPago"));
            }
            rs.close();
        } catch (SQLException exsql) {
            ErrorLogger.mostraMensagem(null, exsql.getMessage(), exsql.getStackTrace(), "TotalPorRecebido");
        }
        if (sleep) {
            try {
                // For example, tempo = 5 sleeps 300000 ms; an interruption is only reported, and
                // the loop goes on.
                sleep(1000 * 60 * tempo);
            } catch (InterruptedException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "TotalPorRecebido");
            }
        }
    }

    public void parar() {
        stop = true;
    }

    /**
     * Refreshes at once without sleeping, on the calling thread rather than the background one.
     */
    public void atualizar() {
        this.buscaDados(filial, data, false);
    }

    public void setFilial(String filial) {
        this.filial = filial;
    }

    public void setData(Date data) {
        this.data = data;
    }

    @Override
    public void finalize() {
        if (st != null) {
            try {
                st.close();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "TotalPorRecebido");
            }
        }
    }

    public void setTempo(int tempo) {
        this.tempo = tempo;
    }
}
