/*
 * Shows a small Swing dialog where the user types an exam ID and a material ID, and turns them
 * into the XML kept in the inherited xmlIntegracaoHospital field. Construction lays out the form,
 * then fills both fields from any exportarSinconecta element already in that field. OK validates
 * the fields, rebuilds the XML and closes with ok set to true. Cancel closes with ok false.
 */
package evtevex.integracaohospitais.util.sinconecta;

import evtevex.integracaohospitais.util.AbstractConfiguradorExamesIntegracaoHospital;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ConfiguradorExamesSinconecta extends AbstractConfiguradorExamesIntegracaoHospital {

    /**
     * TITULO is the window title given to both constructors. The tag names are the elements that
     * carregarDados reads and construirXml writes.
     */
    private static String TITULO = "De-Para Exames Sinconecta";
    public static String TAG_EXPORTAR_SINCONECTA = "exportarSinconecta";
    public static String TAG_ID_EXAME = "idExame";
    public static String TAG_ID_MATERIAL = "idMaterial";

    private static final String TAG_CODREQ = "codReq";

    private TTextField textIdExame = new TTextField(20, TTextField.TEXTO);
    private TTextField textIdMaterial = new TTextField(20, TTextField.TEXTO);

    /**
     * A Frame parent uses the Frame constructor. Any other value, including null, is cast to
     * Dialog, so a Window that is neither fails with ClassCastException.
     */
    public static ConfiguradorExamesSinconecta novaInstancia(Window pai, String xmlConfiguracao, String xmlAssociacaoCampos) {
        return pai instanceof Frame ? new ConfiguradorExamesSinconecta((Frame) pai, xmlConfiguracao, xmlAssociacaoCampos) : new ConfiguradorExamesSinconecta((Dialog) pai, xmlConfiguracao, xmlAssociacaoCampos);
    }

    private ConfiguradorExamesSinconecta(Dialog pai, String xmlConfiguracao, String xmlAssociacaoCampos) {
        super(pai, TITULO, xmlConfiguracao, xmlAssociacaoCampos);
        construirTela();
    }

    private ConfiguradorExamesSinconecta(Frame pai, String xmlConfiguracao, String xmlAssociacaoCampos) {
        super(pai, TITULO, xmlConfiguracao, xmlAssociacaoCampos);
        construirTela();
    }

    private void construirTela() {
        setIconImage(ImagemUtils.carregaImagemEvtevex("icone16x16.png").getImage());

        setSize(new Dimension(270, 190));
        // Centering uses the 270x190 size set just above. The 350x200 size set at the end of the
        // method is applied after centering.
        ScreenUtil.centralizar(this);

        JPanel panel = getPanelCentral();
        panel.setLayout(new GridBagLayout());
        panel.setBorder(new TitledBorder("Importação"));
        GridBagConstraints c = new GridBagConstraints();

        // Labels go in rows 0 and 2 and their text fields in rows 1 and 3, all in column 0.
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;

        panel.add(ComponenteFactory.novoJLabel("ID Exame", 'E', null, textIdExame), c);

        c.gridy = 2;
        panel.add(ComponenteFactory.novoJLabel("ID Material", 'M', null, textIdMaterial), c);

        // This is set only after both labels are added, so only the text fields stretch across the
        // width.
        c.weightx = 1d;
        c.fill = GridBagConstraints.HORIZONTAL;

        c.gridy = 1;
        panel.add(textIdExame, c);

        c.gridy = 3;
        c.weighty = 1d;
        panel.add(textIdMaterial, c);
        panel.setSize(new Dimension(450, 150));
        setSize(new Dimension(350, 200));

        carregarDados();
    }

    /**
     * Leaves both fields empty when there is no stored XML or it has no exportarSinconecta
     * element.
     */
    private void carregarDados() {
        if (!Funcoes.textoVazio(xmlIntegracaoHospital)) {
            String conteudo = StringUtil.getValor(xmlIntegracaoHospital, TAG_EXPORTAR_SINCONECTA);
            if (!Funcoes.textoVazio(conteudo)) {

                String idExame = StringUtil.getValor(conteudo, TAG_ID_EXAME);
                String idMaterial = StringUtil.getValor(conteudo, TAG_ID_MATERIAL);
                textIdExame.setText(idExame);
                textIdMaterial.setText(idMaterial);

            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // If validation fails, the dialog stays open; camposValidos has already shown the warning
        // and moved the focus.
        if (e.getSource().equals(buttonOK) && camposValidos()) {
            construirXml();
            ok = true;
            dispose();
        }
        if (e.getSource().equals(buttonCancelar)) {
            textIdExame.clear();
            ok = false;
            dispose();
        }
    }

    /**
     * The exam ID is checked first, so when both fields are empty only that warning appears.
     */
    private boolean camposValidos() {
        if (Funcoes.textoVazio(textIdExame)) {
            Funcoes.mensagem(this, "O ID do Exame no Hospital deve ser informado.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textIdExame);
            return false;
        }
        if (Funcoes.textoVazio(textIdMaterial)) {
            Funcoes.mensagem(this, "O ID do Material no Hospital deve ser informado.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textIdMaterial);
            return false;
        }
        return true;
    }

    /**
     * Every newline and space is stripped from the result, so an ID typed as "A 1" is saved as
     * "A1".
     */
    private void construirXml() {
        XMLStringBuilder xml = new XMLStringBuilder();
        xml.abrir(TAG_EXPORTAR_SINCONECTA);
        xml.escrever(TAG_ID_EXAME, textIdExame.getText());
        xml.escrever(TAG_ID_MATERIAL, textIdMaterial.getText());
        try {
            xml.fechar(TAG_EXPORTAR_SINCONECTA);
        } catch (XMLStringBuilderException e2) {
        }
        xmlIntegracaoHospital = xml.getXML().replaceAll("\n", "").replaceAll(" ", "");
    }

    @Override
    public String getXmlIntegracaoHospital() {
        if (!Funcoes.textoVazio(xmlIntegracaoHospital)) {
            return xmlIntegracaoHospital;
        }
        construirXml();
        return xmlIntegracaoHospital;
    }

    @Override
    public String getXmlAssociacaoCampos() {
        // Always null; this dialog keeps no field association of its own.
        return null;
    }
}
