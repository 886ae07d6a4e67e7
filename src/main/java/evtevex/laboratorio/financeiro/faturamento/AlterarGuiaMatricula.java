/*
 * Collects a matrícula and a guia for billing in an OK/Cancel dialog. The caller gets an instance
 * from novaInstancia or a constructor, calls setConvenio to load the convênio's data, and can
 * prefill both fields with the setters. setConvenio installs the matrícula input mask and supplies
 * the requirement flags that acaoOk checks. After OK, getMatricula and getGuia return the field
 * text as it stands.
 */
package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.Conexao;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.ConvenioUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.sql.Statement;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

/**
 * Dialogo para informar matrícula e guia para o faturamento
 */

class AlterarGuiaMatricula extends AbstractDialogoOKCancelar {

    private final TTextField textGuia = new TTextField(20);

    private final TTextField textMatricula = new TTextField(20);

    private DadosConvenios convenio = null;

    /**
     * Chooses the constructor by the owner's runtime type. Any other owner, including null, yields
     * null, so callers must check the result.
     */
    public static AlterarGuiaMatricula novaInstancia(Object owner) {

        if (owner instanceof Frame) {
            return new AlterarGuiaMatricula((Frame) owner, "Alterar matr\u00edcula/guia");
        } else if (owner instanceof Dialog) {
            return new AlterarGuiaMatricula((Dialog) owner, "Alterar matr\u00edcula/guia");
        } else {
            return null;
        }

    }

    public AlterarGuiaMatricula(java.awt.Frame owner, String titulo) {
        super(owner, titulo);
        montaTela();
    }

    public AlterarGuiaMatricula(java.awt.Dialog owner, String titulo) {
        super(owner, titulo);
        montaTela();
    }

    /**
     * Stacks each label above its field in rows 0 to 3. weightx and fill are set only after both
     * labels are added, so only the two fields stretch across the width. Anchor WEST carries over
     * to the fields because c is reused.
     */
    private void montaTela() {

        setSize(new Dimension(300, 140));
        setResizable(false);

        JPanel panel = getPanelCentral();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        panel.add(ComponenteFactory.novoJLabel("Matrícula", 'M', null, textMatricula), c);
        c.gridy = 2;
        panel.add(ComponenteFactory.novoJLabel("Guia", 'G', null, textGuia), c);

        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = 1;
        panel.add(textMatricula, c);
        c.gridy = 3;
        panel.add(textGuia, c);

        ScreenUtil.requisitarFoco(textMatricula);

    }

    /**
     * Call this before setMatricula, because setValue(null) resets the field once a mask is
     * installed. If the code is not numeric or the lookup throws, the error is shown and convenio
     * keeps its previous value. On a fresh dialog that value is null, which turns off the checks
     * in acaoOk.
     */
    public void setConvenio(String codigoFilial, String codigoConvenio) {
        Statement st = Conexao.getStatement();
        try {
            convenio = ConvenioUtil.getDadosConvenios(codigoFilial, Integer.parseInt(codigoConvenio));
            // Dropping the old formatter first leaves a plain field when this convênio's mask is
            // blank.
            textMatricula.setFormatterFactory(null);
            if (convenio.getMatricula().trim().length() > 0){
                // The convênio's matrícula pattern is used as a MaskFormatter mask, so '##-###'
                // would admit only five digits in that shape. An invalid pattern throws and lands
                // in the catch.
                MaskFormatter format = new MaskFormatter(convenio.getMatricula());
                textMatricula.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(format));
                textMatricula.setValue(null);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "AlterarGuiaMatricula: 1254");
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    public boolean acaoOk() {
        // With no convênio loaded, any input passes. Matrícula is checked before guia, so at most
        // one message is shown, and false is returned for the first required field left empty.
        if (convenio != null){
            if (Funcoes.textoVazio(textMatricula.getText()) && convenio.getExigeMatricula()){
                Funcoes.mensagem(this, "A matrícula deve ser informada", JOptionPane.INFORMATION_MESSAGE);
                return false;
            } else if (Funcoes.textoVazio(textGuia.getText()) && convenio.getExigeCodigoGuia()){
                Funcoes.mensagem(this, "A guia deve ser informada", JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
        }
        return true;
    }

    public String getGuia(){
        return textGuia.getText();
    }

    public String getMatricula(){
        return textMatricula.getText();
    }

    public void setGuia(String guia){
        textGuia.setText(guia);
    }
    
    public void setMatricula(String matricula){
        textMatricula.setText(matricula);
    }

}
