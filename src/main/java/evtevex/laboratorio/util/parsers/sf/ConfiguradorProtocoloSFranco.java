/*
 * Dialog for editing a ConfiguracaoProtocoloSFranco. The code and batch fields come from
 * AbstractConfiguradorProtocolo, and this class adds CIP range fields, a read-only current-CIP
 * label and a layout-version checkbox. setXML parses stored XML into config and copies the values
 * onto the widgets. acaoOk validates the widgets and copies them back into config, after which
 * getXML serializes config for the caller. novaInstancia chooses the Frame or Dialog constructor
 * from the parent's type.
 */
package evtevex.laboratorio.util.parsers.sf;

import evtevex.laboratorio.util.parsers.AbstractConfiguradorProtocolo;
import evtevex.laboratorio.util.parsers.pardini.ConfiguradorException;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.math.BigInteger;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class ConfiguradorProtocoloSFranco extends AbstractConfiguradorProtocolo {

    private TTextField textFaixaInicio = new TTextField(10, TTextField.INTEIRO);
    private TTextField textFaixaFinal = new TTextField(10, TTextField.INTEIRO);
    private JLabel labelCipAtual = new JLabel();
    private JCheckBox checkUsaEtiquetaOffline = new JCheckBox("Usa etiqueta offline");
    private JCheckBox checkIgnorarVersao = new JCheckBox("Ignorar versão do layout");
    /**
     * Starts from a configuration parsed from an empty string until setXML loads the stored one.
     */
    private ConfiguracaoProtocoloSFranco config = new ConfiguracaoProtocoloSFranco("");

    /**
     * Returns null when the parent is neither a Frame nor a Dialog.
     */
    public static AbstractConfiguradorProtocolo novaInstancia(Object pai, String codigoLaboratorio, String filial){
        if (pai instanceof Frame){
            return new ConfiguradorProtocoloSFranco((Frame) pai, "Laboratório Sérgio Franco", codigoLaboratorio, filial);
        }else if (pai instanceof Dialog){
            return new ConfiguradorProtocoloSFranco((Dialog) pai, "Laboratório Sérgio Franco", codigoLaboratorio, filial);
        }else{
            return null;
        }
    }

    public ConfiguradorProtocoloSFranco(Frame pai, String titulo, String codigoLaboratorio, String filial) {
        super(pai, titulo, codigoLaboratorio, filial);
        iniciar();
    }

    public ConfiguradorProtocoloSFranco(Dialog pai, String titulo, String codigoLaboratorio, String filial){
        super(pai, titulo, codigoLaboratorio, filial);
        iniciar();
    }

    public String getXML(){
        return config.getXML();
    }

    /**
     * A negative batch number is reported as 0.
     */
    public int getNumeroLote() {
        return config.getLoteAtual() > 0? config.getLoteAtual(): 0;
    }

    /**
     * Accepts only a strictly larger batch number: with current batch 7, a value of 7 throws
     * ConfiguradorException and 8 is stored.
     */
    public void setNumeroLote(int numeroLote) throws ConfiguradorException {
        if (numeroLote <= config.getLoteAtual()) throw new ConfiguradorException("O número de lote especificado não pode ser menor ou igual ao número do lote atual");
        config.setLoteAtual(numeroLote);
    }

    /**
     * The current CIP is shown in a label rather than an editable field, so the user can see it
     * but acaoOk never writes it back.
     */
    public void setXML(String xml, boolean verificarMaiorLote){
        config.setXML(xml);
        textCodigo.setText(String.valueOf(config.getCodigoNoSFranco()));
        textLote.setText(String.valueOf(config.getLoteAtual()));
        textFaixaInicio.setText(String.valueOf(config.getFaixaCipInicio()));
        textFaixaFinal.setText(String.valueOf(config.getFaixaCipFinal()));
        labelCipAtual.setText(String.valueOf(config.getCipAtual()));
        checkUsaEtiquetaOffline.setSelected(config.isUsaEtiqueta());
        checkIgnorarVersao.setSelected(config.isIgnorarVersaoLayout());
    }

    /**
     * After the base class checks pass, both ends of the range must be filled.
     */
    public boolean acaoOk() {
        if (!super.acaoOk()) return false;

        if (Funcoes.textoVazio(textFaixaInicio) || Funcoes.textoVazio(textFaixaFinal)){
            Funcoes.mensagem(this, "Todos os valores devem ser preenchidos", Funcoes.MENSAGEM_ERRO);
            return false;
        }

        // Both ends are parsed as BigInteger, so the range is not limited to the int or long
        // range.
        BigInteger cipInicio = new BigInteger(textFaixaInicio.getText());
        BigInteger cipFinal = new BigInteger(textFaixaFinal.getText());

        // Rejects a range whose start exceeds its end, or whose end is below the CIP already
        // issued: start 1000 and end 1500 with cipAtual 1600 is refused.
        if (cipInicio.compareTo(cipFinal) > 0 || config.getCipAtual().compareTo(cipFinal) > 0){
            Funcoes.mensagem(this, "Faixa CIP inválida", Funcoes.MENSAGEM_ERRO);
            return false;
        }else{
            // Code and batch are parsed from the inherited fields only after validation succeeds,
            // so a refused dialog leaves config untouched.
            config.setCodigoNoSFranco(Integer.valueOf(textCodigo.getText()));
            config.setLoteAtual(Integer.valueOf(textLote.getText()));
            config.setFaixaCipInicio(cipInicio);
            config.setFaixaCipFinal(cipFinal);
            config.setUsaEtiqueta(true);
            config.setIgnorarVersaoLayout(checkIgnorarVersao.isSelected());
            return true;
        }
    }

    private void iniciar(){
        // Replaces the inherited code field with a four-column integer field. This must happen
        // before the field is added to the panel below, or the panel would hold the old field.
        textCodigo = new TTextField(4, TTextField.INTEIRO);
        getPanelCentral().setLayout(new GridBagLayout());
        getPanelCentral().setBorder(BorderFactory.createTitledBorder("Configuração de Protocolo"));

        // A zero preferred width lets the grid weights decide the label's width while keeping a
        // 20-pixel height.
        labelCipAtual.setPreferredSize(new Dimension(0, 20));

        // Grid rows 0 to 4 hold, in order, the code, the batch, the CIP range (start, "a", end),
        // the current CIP and the checkbox. The labels sit in column 0 at 140 pixels wide.
        GridBagConstraints cons = new GridBagConstCustom(0, 0, 1, 1, 0.0, 0.0);
        getPanelCentral().add(ComponenteFactory.novoJLabel("Código no S. Franco:", new Dimension(140, 20)), cons);
        cons = new GridBagConstCustom(1, 0, 0, 1, 0.6, 0.0);
        getPanelCentral().add(textCodigo, cons);

        cons = new GridBagConstCustom(0, 1, 1, 1, 0.0, 0.0);
        getPanelCentral().add(ComponenteFactory.novoJLabel("Lote Atual:", new Dimension(140, 20)), cons);
        cons = new GridBagConstCustom(1, 1, 0, 1, 0.6, 0.0);
        getPanelCentral().add(textLote, cons);

        cons = new GridBagConstCustom(0, 2, 1, 1, 0.0, 0.0);
        getPanelCentral().add(ComponenteFactory.novoJLabel("Faixa CIP:", new Dimension(140, 20)), cons);
        cons = new GridBagConstCustom(1, 2, 1, 1, 0.1, 0.0);
        getPanelCentral().add(textFaixaInicio, cons);
        cons = new GridBagConstCustom(2, 2, 1, 1, 0.0, 0.0);
        getPanelCentral().add(ComponenteFactory.novoJLabel("a", new Dimension(10, 20)), cons);
        cons = new GridBagConstCustom(3, 2, 1, 1, 0.1, 0.0);
        getPanelCentral().add(textFaixaFinal, cons);

        cons = new GridBagConstCustom(0, 3, 1, 1, 0.0, 0.0);
        getPanelCentral().add(ComponenteFactory.novoJLabel("CIP atual:", new Dimension(140, 20)), cons);
        cons = new GridBagConstCustom(1, 3, 0, 1, 0.6, 0.0);
        getPanelCentral().add(labelCipAtual, cons);

        cons = new GridBagConstCustom(1, 4, 0, 1, 0.6, 0.0);
        getPanelCentral().add(checkIgnorarVersao, cons);

        labelCipAtual.setBorder(new TitledBorder(""));
        labelCipAtual.setHorizontalAlignment(SwingConstants.RIGHT);

        // pack lays out the components first, and a fixed 400 by 220 size then overrides the
        // packed size before the dialog is centered and the code field receives focus.
        pack();
        setSize(new Dimension(400, 220));
        ScreenUtil.centralizar(this);
        ScreenUtil.requisitarFoco(textCodigo);
    }
}
