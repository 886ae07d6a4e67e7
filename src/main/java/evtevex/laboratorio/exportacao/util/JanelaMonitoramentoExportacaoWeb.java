/*
 * Shows a monitoring window for a web export, with three caption and value rows: total to send,
 * progress and total estimated time. The value labels are static and are recreated by each
 * montaPanelInformacoes call, so the atualiza* methods write to the labels of the most recently
 * built window. Most of these methods read fresh figures from getMonitorExportacao() rather than
 * from their arguments. Operation messages pass through definirDescricaoOperacao, which turns a
 * leading tag into a readable description before the superclass shows it.
 */
package evtevex.laboratorio.exportacao.util;

import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Calendar;

import javax.swing.JLabel;

public class JanelaMonitoramentoExportacaoWeb extends JanelaMonitoramentoExportacao {

    private JLabel labelTotalEnviar = null;
    private JLabel labelEnviando = null;
    private JLabel labelTempoEstimado = null;
    /**
     * Static: shared by all instances and replaced whenever another window builds its panel.
     */
    private static JLabel labelTotalEnviarVlr = null;
    private static JLabel labelEnviandoVlr = null;
    private static JLabel labelTempoEstimadoVlr = null;

    private static long tempoProximaIteracao = 0;
    private static Cronometro cro = null;

    public JanelaMonitoramentoExportacaoWeb(Dialog janelaPai, int tipoJanela) {
        super(janelaPai, tipoJanela);
    }

    public JanelaMonitoramentoExportacaoWeb(Frame janelaPai, int tipoJanela) {
        super(janelaPai, tipoJanela);
    }

    protected void montaPanelInformacoes() {
        //Labels fixas.
        labelTotalEnviar = new JLabel("Total para enviar: ");
        labelEnviando = new JLabel("Enviando: ");
        labelTempoEstimado = new JLabel("Tempo estimado (total): ");

        //Labels dinamicas.
        labelTotalEnviarVlr = new JLabel("0");
        labelEnviandoVlr = new JLabel("0/0");
        labelTempoEstimadoVlr = new JLabel("00:00:00");

        setTipoJanela(2);

        //Monta Janela
        GridBagConstraints bagConstraints = new GridBagConstraints();

        // Each row puts a caption in column 0 with weightx 0 and its value in column 1 with
        // weightx 1, so any extra width goes to the value column.
        bagConstraints.fill = GridBagConstraints.HORIZONTAL;
        bagConstraints.anchor = GridBagConstraints.WEST;
        bagConstraints.insets = new Insets(3, 1, 0, 1);

        bagConstraints.gridx = 0;
        bagConstraints.gridy = 0;
        bagConstraints.gridwidth = 1;
        bagConstraints.weightx = 0;
        labelTotalEnviarVlr.setPreferredSize(new Dimension(50, 15));
        labelTotalEnviarVlr.setForeground(Color.RED);
        getPanelInformacoes().add(labelTotalEnviar, bagConstraints);

        bagConstraints.gridx++;
        bagConstraints.weightx = 1;
        getPanelInformacoes().add(labelTotalEnviarVlr, bagConstraints);

        labelEnviandoVlr.setPreferredSize(new Dimension(50, 15));
        labelEnviandoVlr.setForeground(Color.RED);
        bagConstraints.gridy++;
        bagConstraints.gridx = 0;
        bagConstraints.weightx = 0;
        getPanelInformacoes().add(labelEnviando, bagConstraints);

        bagConstraints.gridx++;
        bagConstraints.weightx = 1;
        getPanelInformacoes().add(labelEnviandoVlr, bagConstraints);


        labelTempoEstimadoVlr.setPreferredSize(new Dimension(50, 15));
        labelTempoEstimadoVlr.setForeground(Color.RED);
        bagConstraints.gridy++;
        bagConstraints.gridx = 0;
        bagConstraints.weightx = 0;
        getPanelInformacoes().add(labelTempoEstimado, bagConstraints);

        bagConstraints.gridx++;
        bagConstraints.weightx = 1;
        getPanelInformacoes().add(labelTempoEstimadoVlr, bagConstraints);

        // An empty filler label in the row below takes all spare vertical space (weighty 1, fill
        // BOTH), pushing the three rows to the top of the panel.
        bagConstraints.gridy++;
        bagConstraints.weighty = 1;
        bagConstraints.fill = GridBagConstraints.BOTH;
        getPanelInformacoes().add(new JLabel(), bagConstraints);
    }
    
    protected void atualizarDadosThread() {
    }

    protected Dimension getTamanhoJanela() {
        return new Dimension(400, 285);
    }

    public void atualizaQuantidadeParaEnviar(int totalEnviar) {
        // The argument is ignored; the figure always comes from the monitor.
        labelTotalEnviarVlr.setText("" + getMonitorExportacao().getQuantidadeParaEnviar());
    }

    public void atualizaLogAtual(int logAtual) {
        // The new web layout shows only the current log number; otherwise progress reads as the
        // argument over the monitor's log total, e.g. 3 of 10 shows "3/10".
        if (Laboratorio.isNovaWeb()) {
            labelEnviandoVlr.setText("" + getMonitorExportacao().getLogAtual());
        } else {
            labelEnviandoVlr.setText(logAtual + "/" + getMonitorExportacao().getQuantidadeLogEnvio() + "\n");
        }
    }

    @Override
    public void atualizaValorSinal(int valorSinal) {
    }

    public void atualizaTempoEntreIteracoes(long tempoEntreIteracoes) {
        // Adds the estimate to a fixed midnight base and prints only the clock part: 1500 ms per
        // item times 40 items to send is 60000 ms, shown as 00:01:00. It multiplies by the whole
        // quantity to send, not only the remaining part. The int cast keeps only the low 32 bits
        // of the product, and a total of a day or more wraps because the day is not printed.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Funcoes.getData("yyyy-MM-dd HH:mm:ss", "2000-01-01 00:00:00"));
        calendar.add(Calendar.MILLISECOND, (int) (tempoEntreIteracoes * getMonitorExportacao().getQuantidadeParaEnviar()));
        labelTempoEstimadoVlr.setText(Funcoes.formataData("HH:mm:ss", calendar.getTime()));
    }
    
    @Override
    public void atualizaOperacaoAtual(String mensagem) {
        // Null messages are dropped without updating the superclass display.
        if (mensagem != null) {
            super.atualizaOperacaoAtual(definirDescricaoOperacao(mensagem));
        }
    }
    
    private String definirDescricaoOperacao(String operacaoAtual) {
        // The text before the first '>', with every '<' removed, is taken as the tag:
        // "<paciente>..." gives "paciente" and then "Exportando pacientes.". Matching is exact and
        // case-insensitive, so "paciente" and "pacienteentidade" cannot collide.
        String tags[] = operacaoAtual.split(">");
        String tagInicial = null;
        if ((tags != null) && (tags.length > 0)) {
            if (tags[0] != null) {
                tagInicial = tags[0].replaceAll("<", "");
            }
            if (tagInicial == null) {
                return "";
            }
            if (tagInicial.equalsIgnoreCase("configuracao")) {
                operacaoAtual = "Exportando configurações.";
            } else if (tagInicial.equalsIgnoreCase("convenios")) {
                operacaoAtual = "Exportando convênios.";
            } else if (tagInicial.equalsIgnoreCase("destinos")) {
                operacaoAtual = "Exportando destinos.";
            } else if (tagInicial.equalsIgnoreCase("entidade")) {
                operacaoAtual = "Exportando entidades.";
            } else if (tagInicial.equalsIgnoreCase("exames")) {
                operacaoAtual = "Exportando exames.";
            } else if (tagInicial.equalsIgnoreCase("medicos")) {
                operacaoAtual = "Exportando médico.";
            } else if (tagInicial.equalsIgnoreCase("medicosexames")) {
                operacaoAtual = "Exportando médicos e exames.";
            } else if (tagInicial.equalsIgnoreCase("mensagensconvenio")) {
                operacaoAtual = "Exportando mensagens.";
            } else if (tagInicial.equalsIgnoreCase("pacienteentidade")) {
                operacaoAtual = "Exportando pacientes e entidades.";
            } else if (tagInicial.equalsIgnoreCase("paciente")) {
                operacaoAtual = "Exportando pacientes.";
            } else if (tagInicial.equalsIgnoreCase("requisicao")) {
                operacaoAtual = "Exportando requisições.";
            } else if (tagInicial.equalsIgnoreCase("requisicaoexame")) {
                operacaoAtual = "Exportando requisições e exames.";
            } else if (tagInicial.equalsIgnoreCase("requisicaoexameimagem")) {
                operacaoAtual = "Exportando requisições, exames e imagens.";
            } else if (tagInicial.equalsIgnoreCase("usuario")) {
                operacaoAtual = "Exportando usuários.";
            } else if (!Funcoes.textoVazio(tagInicial)) {
                operacaoAtual = tagInicial + ".";
            }
        } else {
            // Reached when split yields no pieces, e.g. a message made only of '>' characters such
            // as ">>>".
            operacaoAtual = "Exportando ...";
        }
        
        return operacaoAtual;
    }

    public void atualizaQuantidadeLogEnvio(int qtdeLogEnvio){}
    @Override
    public void atualizaTempoProximaIteracao(long tempoProximaIteracao) {
    }
}
