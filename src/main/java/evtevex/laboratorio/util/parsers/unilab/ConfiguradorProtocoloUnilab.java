/*
 * Dialog for the Unilab protocol that collects convênio, lote and posto de coleta, and turns them
 * into XML or fills them from XML. The convênio and lote fields come from the superclass; the
 * collection-point field is declared here. getXML wraps the three values in an element named by
 * Protocolo.Unilab, and setXML reads that element back. acaoOk accepts only when all three fields
 * are filled, and getNumeroLote turns the lot text into a number.
 */
package evtevex.laboratorio.util.parsers.unilab;

import evtevex.laboratorio.util.parsers.AbstractConfiguradorProtocolo;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class ConfiguradorProtocoloUnilab extends AbstractConfiguradorProtocolo {

    private TTextField textPostoColeta = ComponenteFactory.novoTTextField(2, 1, this);

    private ServiceImportacaoUnilab siu = new ServiceImportacaoUnilab();

    /**
     * Cria o configurador conforme o tipo da janela pai
     * @param pai
     * @param codigoLabExterno
     * @param filial
     */
    public static ConfiguradorProtocoloUnilab novaInstancia(Object pai, String codigoLabExterno, String filial) {
        // Any other parent type, including null, yields null.
        if (pai instanceof Frame) {
            return new ConfiguradorProtocoloUnilab((Frame)pai, "Configurador Unilab", codigoLabExterno, filial);
        } else if (pai instanceof Dialog) {
            return new ConfiguradorProtocoloUnilab((Dialog)pai, "Configurador Unilab", codigoLabExterno, filial);
        }
        return null;
    }

    /**
     * Construtor aplicando-se um título customizado
     * @param pai
     * @param titulo
     * @param codigoLabExterno
     * @param filial
     */
    public ConfiguradorProtocoloUnilab(Dialog pai, String titulo, String codigoLabExterno, String filial) {
        super(pai, titulo, codigoLabExterno, filial);
        montarTela();
    }

    /**
     * Construtor aplicando-se um título customizado
     * @param pai
     * @param titulo
     * @param codigoLabExterno
     * @param filial
     */
    public ConfiguradorProtocoloUnilab(Frame pai, String titulo, String codigoLabExterno, String filial) {
        super(pai, titulo, codigoLabExterno, filial);
        montarTela();
    }

    /**
     * Lays out a two-column grid: labels in column 0 and fields in column 1, rows 0 to 2. Row 0
     * pairs Convênio with textCodigo, row 1 Lote with textLote, row 2 Posto Coleta with
     * textPostoColeta. Reordering the adds on one side breaks the pairing.
     */
    private void montarTela() {
        getPanelCentral().setLayout(new GridBagLayout());
        getPanelCentral().setBorder(BorderFactory.createTitledBorder("Configuração de Protocolo"));
        JLabel labelLote = ComponenteFactory.novoJLabel("Lote:", new Dimension(85, 20));
        JLabel labelEmpresa = ComponenteFactory.novoJLabel("Convênio:", new Dimension(85, 20));
        JLabel labelPostoColeta = ComponenteFactory.novoJLabel("Posto Coleta:", new Dimension(85, 20));
        GridBagConstraints cons = new GridBagConstraints();
        cons.gridx = 0;
        cons.gridy = 0;
        cons.insets = new Insets(1, 1 , 1, 1);
        cons.gridwidth = 1;
        cons.gridheight = 1;
        getPanelCentral().add(labelEmpresa, cons);
        cons.gridy++;
        getPanelCentral().add(labelLote, cons);
        cons.gridy++;
        getPanelCentral().add(labelPostoColeta, cons);
        // The same constraints object is reused; gridy goes back to 0 for the field column.
        cons.gridx++;
        cons.gridy = 0;
        // Fill and weight are set only before the fields are added, so only the field column
        // stretches.
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.weightx = 1;
        textLote.setHorizontalAlignment(SwingConstants.RIGHT);
        getPanelCentral().add(textCodigo, cons);
        cons.gridy++;
        getPanelCentral().add(textLote, cons);
        cons.gridy++;
        getPanelCentral().add(textPostoColeta, cons);
        setSize(new Dimension(240, 170));
        setLocationRelativeTo(getParent());
        ScreenUtil.requisitarFoco(textCodigo);
    }

    @Override
    public String getXML() {
        // The same Protocolo.Unilab string opens and closes the wrapper, which setXML extracts
        // before reading the child tags.
        StringBuilder bui = new StringBuilder("<").append(Protocolo.Unilab.toString()).append(">");
        bui.append(StringUtil.getTag("convenio", textCodigo.getText()));
        bui.append(StringUtil.getTag("lote", textLote.getText()));
        bui.append(StringUtil.getTag("postoColeta", textPostoColeta.getText()));
        return bui.append("</").append(Protocolo.Unilab.toString()).append(">").toString();
    }

    @Override
    public boolean acaoOk() {
        // Refuses silently, with no message, if any of the three fields is empty.
        if (Funcoes.textoVazio(textCodigo) || Funcoes.textoVazio(textLote) || Funcoes.textoVazio(textPostoColeta)) {
            return false;
        }
        return true;
    }

    @Override
    public int getNumeroLote() {
        if (Funcoes.textoVazio(textLote)) {
            return 0;
        }
        // An empty lot gives 0; non-numeric text such as "12a" makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(textLote.getText());
    }

    @Override
    public void setXML(String xml, boolean verificarMaiorLote) {
        // A null XML leaves all fields unchanged.
        if (xml != null) {
            xml = StringUtil.getValor(xml, Protocolo.Unilab.toString());
            textCodigo.setText(StringUtil.getValor(xml, "convenio"));
            textLote.setText(StringUtil.getValor(xml, "lote"));
            textPostoColeta.setText(StringUtil.getValor(xml, "postoColeta"));
        }
    }
}
