/*
 * Shows a monitoring window for an e-mail export, with four caption and value rows: total to send,
 * current log, estimated time and a countdown to the next iteration. The superclass constructor
 * calls montaPanelInformacoes, which builds the rows and calls atualizaCampos. Later, each
 * atualiza* callback stores its value and calls atualizaCampos again to refresh the first three
 * rows. The countdown row is driven separately by atualizaTempoProximaIteracao through a static
 * Cronometro, so the timer and its label are shared by every instance.
 */
package evtevex.laboratorio.exportacao.util;

import evtevex.util.Funcoes;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.Date;

import javax.swing.JLabel;

public class JanelaMonitoramentoExportacaoEmail extends JanelaMonitoramentoExportacao {
    // Sem inicializador: montaPanelInformacoes cria os labels dentro do construtor da superclasse,
    // antes dos inicializadores desta classe, que os apagariam.
    private JLabel labelTotalEnviar;
    private JLabel labelTempoIteracao;
    private JLabel labelLogAtual;
    private JLabel labelTempoEstimado;
    private JLabel lbValorTotalEnviar;
    private JLabel lbValorLogAtual;
    private JLabel lbValorTempoEstimado;
    /**
     * Static and created when the class loads, so it exists before any window is built, and every
     * instance places and updates this same label object.
     */
    private static JLabel lbValorTempoProximaIteracao = new JLabel("00:00:00");

    /**
     * A zero in valorTotalEnviar or valorLogAtual and an empty tempoEstimado mean "not yet known":
     * only then does atualizaCampos pull a value from the monitor.
     */
    private int valorTotalEnviar = 0;
    private int valorLogAtual = 0;
    private String tempoEstimado = "";

    private static long tempoProximaIteracao = 0;
    /**
     * Shared by all instances, so a new countdown stops whichever Cronometro was running before,
     * even one started by another window.
     */
    private static Cronometro cro;
    private ExportacaoMonitor monitor = null;

    public JanelaMonitoramentoExportacaoEmail(Dialog janelaPai, int tipoJanela) {
        super(janelaPai, tipoJanela);
    }

    public JanelaMonitoramentoExportacaoEmail(Frame janelaPai, int tipoJanela) {
        super(janelaPai, tipoJanela);
    }

    /**
     * Picks the constructor that matches the parent's type; any other Window, or a null parent,
     * yields null, so callers must check the result.
     */
    public static JanelaMonitoramentoExportacaoEmail getInstancia(Window pai, int tipoJanela) {
        if (pai instanceof Frame) {
            return new JanelaMonitoramentoExportacaoEmail((Frame) pai, tipoJanela);
        } else if (pai instanceof Dialog) {
            return new JanelaMonitoramentoExportacaoEmail((Dialog) pai, tipoJanela);
        }

        return null;
    }

    protected void montaPanelInformacoes() {
        setSize(400, 300);

        //Labels fixas.
        labelTotalEnviar = new JLabel("Total para enviar: ");
        labelLogAtual = new JLabel("Log atual: ");
        labelTempoEstimado = new JLabel("Tempo estimado: ");
        labelTempoIteracao = new JLabel("Tempo para próxima iteração: ");

        //Labels dinamicas.
        lbValorTotalEnviar = new JLabel();
        lbValorLogAtual = new JLabel();
        lbValorTempoEstimado = new JLabel();

        // Two-column grid: captions fill column 0, rows 0 to 3, then the constraints go back to
        // column 1, row 0 and the values are added in the same row order, so each value sits
        // beside its caption.
        getPanelInformacoes().setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0; //Alinha com a primeira coluna.
        c.gridy = 0; //Alinha com a primeira linha.
        c.weightx = 2.0d;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 0, 0);

        getPanelInformacoes().add(labelTotalEnviar, c);

        c.gridy++; //Avança para a próxima linha.
        getPanelInformacoes().add(labelLogAtual, c);

        c.gridy++; //Avança para a próxima linha.
        getPanelInformacoes().add(labelTempoEstimado, c);

        c.gridy++; //Avança para a próxima linha.
        getPanelInformacoes().add(labelTempoIteracao, c);

        c.gridx = 1; //Avança para a próxima coluna.
        c.gridy = 0; //Alinha com a primeira linha.


        //Define um tamanho padrão para os campos com texto dinâmico.
        Dimension din = new Dimension(200, 20);

        // Preferred, minimum and maximum sizes are all 200x20, so the value column keeps its width
        // as the texts change length.
        lbValorTotalEnviar.setPreferredSize(din);
        lbValorTotalEnviar.setMinimumSize(din);
        lbValorTotalEnviar.setMaximumSize(din);
        lbValorTotalEnviar.setForeground(Color.RED);
        getPanelInformacoes().add(lbValorTotalEnviar, c);

        c.gridy++; //Avança para a próxima linha.
        lbValorLogAtual.setPreferredSize(din);
        lbValorLogAtual.setMinimumSize(din);
        lbValorLogAtual.setMaximumSize(din);
        lbValorLogAtual.setForeground(Color.RED);
        getPanelInformacoes().add(lbValorLogAtual, c);

        c.gridy++; //Avança para a próxima linha.
        lbValorTempoEstimado.setPreferredSize(din);
        lbValorTempoEstimado.setMinimumSize(din);
        lbValorTempoEstimado.setMaximumSize(din);
        lbValorTempoEstimado.setForeground(Color.RED);
        getPanelInformacoes().add(lbValorTempoEstimado, c);

        c.gridy++; //Avança para a próxima linha.
        lbValorTempoProximaIteracao.setPreferredSize(din);
        lbValorTempoProximaIteracao.setMinimumSize(din);
        lbValorTempoProximaIteracao.setMaximumSize(din);
        lbValorTempoProximaIteracao.setForeground(Color.RED);
        getPanelInformacoes().add(lbValorTempoProximaIteracao, c);

        // During construction the monitor field still holds its default null, so this first call
        // shows only the stored defaults.
        atualizaCampos();
    }

    public void atualizaCampos() {
        // Total para Enviar
        if (valorTotalEnviar == 0 && monitor != null) {
            valorTotalEnviar = monitor.getQuantidadeParaEnviar() > 0 ? monitor.getQuantidadeParaEnviar() : 0;
        }
        
        // Log Atual
        if (valorLogAtual == 0 && monitor != null) {
            valorLogAtual = monitor.getLogAtual() > 0 ? monitor.getLogAtual() : 0;
        }

        // Tempo Estimado
        if (Funcoes.textoVazio(tempoEstimado) && monitor != null) {
            // Here the estimate is the time of one iteration alone, not multiplied by the
            // remaining logs as in atualizaTempoEntreIteracoes.
            tempoEstimado = monitor.getTempoEntreIteracoes() > 0 ? getTempoEstimado(monitor.getTempoEntreIteracoes()) : "00:00:00";
        }

        lbValorTotalEnviar.setText(String.valueOf(valorTotalEnviar));
        lbValorTotalEnviar.setOpaque(true);
        lbValorLogAtual.setText(String.valueOf(valorLogAtual));
        lbValorLogAtual.setOpaque(true);
        lbValorTempoEstimado.setText(Funcoes.textoVazio(tempoEstimado) ? "00:00:00" : tempoEstimado);
        lbValorTempoEstimado.setOpaque(true);
    }

    protected void atualizarDadosThread() {
    }

    protected Dimension getTamanhoJanela() {
        return this.getSize();
    }

    public void atualizaQuantidadeParaEnviar(int totalEnviar) {
        valorTotalEnviar = totalEnviar;
        atualizaCampos();
    }

    public void atualizaLogAtual(int logAtual) {
        valorLogAtual = logAtual;
        atualizaCampos();
    }

    @Override
    public void atualizaValorSinal(int valorSinal) {
    }

    @Override
    public void atualizaQuantidadeLogEnvio(int qtdeLogEnvio) {
    }

    @Override
    public void atualizaTempoEntreIteracoes(long tempoEntreIteracoes) {
        // The estimate is the per-iteration time times the logs still to send: 2000 ms with 10 to
        // send and 4 done gives 2000 × 6 = 12000 ms, twelve seconds.
        tempoEstimado = getTempoEstimado(tempoEntreIteracoes * (valorTotalEnviar - valorLogAtual));
        atualizaCampos();
    }

    public String getTempoEstimado(long tempo) {
        // The millisecond count is read as an instant after the epoch and formatted in GMT, so a
        // duration comes out as a clock time with no time-zone offset added.
        return Funcoes.formataHora(new Date(tempo), "GMT", true);
    }

    @Override
    public void atualizaTempoProximaIteracao(long tempoProximoProcesso) {
        tempoProximaIteracao = tempoProximoProcesso;
        
        // The countdown runs only when the current log equals the number of logs to send, that is,
        // between iterations; at any other point a running countdown is stopped and the label
        // reset.
        if(getMonitorExportacao().getLogAtual() == getMonitorExportacao().getQuantidadeLogEnvio()){
            // Stops the previous timer first, so two Cronometro instances never write to the
            // shared label at once.
            if(cro != null){
                cro.parar();
            }
            if(tempoProximaIteracao > 0){
                cro = new JanelaMonitoramentoExportacao.Cronometro(tempoProximaIteracao, (byte)-1, lbValorTempoProximaIteracao);
                cro.executarCronometro();
            }else{
                lbValorTempoProximaIteracao.setText("00:00:00");
            }
        }else{
            if(cro != null){
                cro.parar();
                cro = null;
                lbValorTempoProximaIteracao.setText("00:00:00");
            }
        }
    }
}
