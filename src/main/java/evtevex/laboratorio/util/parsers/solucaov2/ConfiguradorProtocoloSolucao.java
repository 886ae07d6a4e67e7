/*
 * Protocol configuration dialog for the Solução V2 laboratory, built on the Alvaro configurator's
 * lot, code and key text fields. iniciar lays those three fields out in a grid, acaoOk validates
 * key and code before confirming, and getXML and setXML move the three values to and from a
 * solucao XML fragment. Both XML methods use the same tag names, so a saved fragment restores the
 * same fields. novaInstancia picks the constructor by the parent window type.
 */
package evtevex.laboratorio.util.parsers.solucaov2;

import evtevex.laboratorio.util.parsers.AbstractConfiguradorProtocolo;
import evtevex.laboratorio.util.parsers.alvaro.ConfiguradorProtocoloAlvaro;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;

/**
 * Classe de configuração de protocolo.
 */
public class ConfiguradorProtocoloSolucao extends ConfiguradorProtocoloAlvaro {

    /**
     * Cria uma nova instância com o pai do tipo Object
     *
     * @param pai Janela possível
     * @param codigoLaboratorio Código do laboratório
     * @param filial Código da filial
     * @return Nova instância do tipo AbstractConfiguradorProtocolo
     */
    public static AbstractConfiguradorProtocolo novaInstancia(Object pai, String codigoLaboratorio, String filial) {
        // Returns null when the parent is neither a Frame nor a Dialog, including a null parent,
        // so callers must check the result.
        if (pai instanceof Frame) {
            return new ConfiguradorProtocoloSolucao((Frame) pai, "Laboratório Solução V2", codigoLaboratorio, filial);
        } else if (pai instanceof Dialog) {
            return new ConfiguradorProtocoloSolucao((Dialog) pai, "Laboratório Solução V2", codigoLaboratorio, filial);
        }
        return null;
    }

    /**
     * Cosntrutor inicial
     *
     * @param pai Janela pai do tipo Frame
     * @param titulo Título da janela
     * @param codigoLaboratorio Código do laboratório
     * @param filial Código da filial
     */
    public ConfiguradorProtocoloSolucao(Frame pai, String titulo, String codigoLaboratorio, String filial) {
        super(pai, titulo, codigoLaboratorio, filial);
    }

    /**
     * Cosntrutor inicial
     *
     * @param pai Janela pai do tipo Dialog
     * @param titulo Título da janela
     * @param codigoLaboratorio Código do laboratório
     * @param filial Código da filial
     */
    public ConfiguradorProtocoloSolucao(Dialog pai, String titulo, String codigoLaboratorio, String filial) {
        super(pai, titulo, codigoLaboratorio, filial);
    }

    @Override
    public void iniciar() {
        // Rows are stacked by gridy (0 lot, 1 code, 2 key), with labels in column 0 and fields in
        // column 1; the one constraints object is reused, so only gridx and gridy change between
        // adds.
        getPanelCentral().setLayout(new GridBagLayout());
        getPanelCentral().setBorder(BorderFactory.createTitledBorder("Configuração de Protocolo"));
        GridBagConstraints cons = new GridBagConstraints();
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.gridx = 0;
        cons.gridy = 0;
        cons.weightx = 0.5D;
        cons.weighty = 0.5D;
        cons.gridwidth = 1;
        cons.gridheight = 1;
        getPanelCentral().add(ComponenteFactory.novoJLabel("Lote atual:", new Dimension(85, 20)), cons);
        cons.gridx = 1;
        textLote.setPreferredSize(new Dimension(120, 20));
        textLote.setMinimumSize(new Dimension(120, 20));
        // Starting value shown for the lot; setXML overwrites it with the stored codigoLote.
        textLote.setText("0");
        getPanelCentral().add(textLote, cons);
        cons.gridx = 0;
        cons.gridy = 1;
        getPanelCentral().add(ComponenteFactory.novoJLabel("Código:", new Dimension(85, 20)), cons);
        cons.gridx = 1;
        textCodigo.setPreferredSize(new Dimension(120, 20));
        textCodigo.setMinimumSize(new Dimension(120, 20));
        getPanelCentral().add(textCodigo, cons);
        cons.gridx = 0;
        cons.gridy = 2;
        getPanelCentral().add(ComponenteFactory.novoJLabel("Chave:", new Dimension(85, 20)), cons);
        cons.gridx = 1;
        textChave.setPreferredSize(new Dimension(120, 20));
        textChave.setMinimumSize(new Dimension(120, 20));
        getPanelCentral().add(textChave, cons);
        // pack must come after every add so the non-resizable dialog is sized to fit all three
        // rows before it is centred.
        pack();
        setResizable(false);
        ScreenUtil.centralizar(this);
        ScreenUtil.requisitarFoco(textLote);
    }

    @Override
    public String getXML() {
        // Wraps each field's raw text through StringUtil.getTag in the order lot, protocol code,
        // key, under the tag names setXML reads back.
        StringBuilder bui = new StringBuilder("<solucao>");
        bui.append(StringUtil.getTag("codigoLote", textLote.getText()));
        bui.append(StringUtil.getTag("codigoProtocolo", textCodigo.getText()));
        bui.append(StringUtil.getTag("chave", textChave.getText()));
        return bui.append("</solucao>").toString();
    }

    @Override
    public boolean acaoOk() {
        // The key is checked first, so when both key and code are invalid only the key warning
        // appears and focus goes to the key field.
        if (Funcoes.textoVazio(textChave.getText())) {
            Funcoes.mensagem(this, "Não foi especificado uma chave válida", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(textChave);
        } else if (!textCodigo.getText().matches("\\d+")) {
            Funcoes.mensagem(this, "Não foi especificado um código válido", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(textCodigo);
        } else {
            return true;
        }
        // Reached only after a warning has been shown, so false always means validation failed.
        return false;
    }

    @Override
    public void setXML(String xml, boolean verificarMaiorLote) {
        // A null xml leaves the fields unchanged; the verificarMaiorLote flag is not used here.
        if (xml != null) {
            // Narrows to the content of the solucao element before reading the three child tags
            // that getXML writes.
            xml = StringUtil.getValor(xml, "solucao");
            textLote.setText(StringUtil.getValor(xml, "codigoLote"));
            textCodigo.setText(StringUtil.getValor(xml, "codigoProtocolo"));
            textChave.setText(StringUtil.getValor(xml, "chave"));
        }
    }
 }
