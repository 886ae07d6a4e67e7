/*
 * Shows a live time-series chart comparing a total series with a received series, both keyed by
 * minute. jbInit builds the panels and chart, passes both series and the chart to an Atualiza
 * instance and starts it, so the series are filled outside this class. The Filtro button sets the
 * branch on the running updater and asks it to refresh. The Atualizar checkbox either stops the
 * updater or replaces it with a new one bound to the same series and chart, and Fechar stops it
 * and hides the form.
 */
package evtevex.laboratorio.consultas.graficos;

import evtevex.comum.padroes.FrmPadrao;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

public class TotalPorRecebido extends FrmPadrao{
    JPanel panelCentro = new JPanel(new BorderLayout());
    JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton buttonFiltro = new JButton("Filtro");
    JButton buttonFechar = new JButton("Fechar");
    JCheckBox checkAtualizar = new JCheckBox("Atualizar");
    JFreeChart chart;
    ChartPanel panelChart;
    XYDataset dataset;
    /**
     * Both series are shared with every Atualiza this form creates, so a recreated updater
     * receives the same series objects the chart already displays.
     */
    TimeSeries total = new TimeSeries("Total", Minute.class);
    TimeSeries recebido = new TimeSeries("Recebido", Minute.class);
    Atualiza atualiza;
    /**
     * Last confirmed filter, kept so a recreated updater can be given the same branch; it stays
     * null until a filter is confirmed.
     */
    Filtro filtroAplicado;
    public TotalPorRecebido() {
        try{
            jbInit();
        } catch(Exception e){
            // Errors from jbInit are reported with a null parent component.
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "TotalPorRecebido");
        }
    }
    public void jbInit() throws Exception{
        setLayout(new BorderLayout());
        add(panelCentro, BorderLayout.CENTER);
        add(panelBotoes, BorderLayout.SOUTH);
        panelBotoes.add(checkAtualizar);
        panelBotoes.add(buttonFiltro);
        panelBotoes.add(buttonFechar);
        Funcoes.criaBarraDescricao(this, "Total requisição por total recebido", "Total das requisições à receber por total recebido", "consultas/cons_graficos_tot_req_valor.jpg");
        //Inicializando o gráfico.
        TimeSeriesCollection time = new TimeSeriesCollection();
        time.addSeries(total);
        time.addSeries(recebido);
        dataset = time;
        // The chart is created with legend and tooltips on and URLs off.
        chart = ChartFactory.createTimeSeriesChart("Total requisição por total recebido", "Horário", "Total", dataset, true, true, false);
        //Thread de atualização do gráfico.
        atualiza = new Atualiza(total, recebido, chart);
        panelChart = new ChartPanel(chart);
        panelCentro.add(panelChart, BorderLayout.CENTER);
        //Tratamento visual.
        XYPlot plot = chart.getXYPlot();
        XYItemRenderer rendererPadrao = plot.getRenderer();
        // Shapes are turned on only when the default renderer is a line-and-shape renderer, so
        // each sample point is marked on the line.
        if (rendererPadrao instanceof XYLineAndShapeRenderer) {
            XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) rendererPadrao;
            renderer.setDefaultShapesVisible(true);
        }
        // The time axis labels show only hours and minutes.
        DateAxis axis = (DateAxis) plot.getDomainAxis();
        axis.setDateFormatOverride(new SimpleDateFormat("HH:mm"));
        buttonFiltro.setMnemonic('i');
        buttonFechar.setMnemonic('F');
        checkAtualizar.setMnemonic('A');
        // The checkbox starts checked to match the updater started on the next line.
        checkAtualizar.setSelected(true);
        atualiza.start();
        panelChart.revalidate();
        buttonFechar.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                // The updater is stopped before the form is hidden.
                atualiza.parar();
                setVisible(false);
            }
        });
        buttonFiltro.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                Filtro filtro = new Filtro((Frame)getTopLevelAncestor());
                filtro.setVisible(true);
                // The filter is read after setVisible returns; only a confirmed filter changes the
                // branch and triggers an immediate refresh.
                if (filtro.isOK()) {
                    filtroAplicado = filtro;
                    atualiza.setFilial(filtro.getFilial());
                    atualiza.atualizar();
                    panelChart.revalidate();
                }
            }
        });
        checkAtualizar.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                // Unchecking only stops the current updater.
                if (!checkAtualizar.isSelected()) {
                    atualiza.parar();
                } else {
                    // A fresh updater is created instead of restarting the stopped one. It
                    // receives the branch chosen earlier in the filter.
                    atualiza = new Atualiza(total, recebido, chart);
                    if (filtroAplicado != null) {
                        atualiza.setFilial(filtroAplicado.getFilial());
                    }
                    atualiza.start();
                    panelChart.revalidate();
                }
            }
        });
    }
    /**
     * Método que retorna o seu código de acesso.
     * @return código interno.
     */
    public static long getModuloAcesso(){
        // Parsed as a long, so the leading zero is dropped and the value is 700500100.
        return Long.parseLong("0700500100");
    }
}
