/*
 * Swing dialog that edits two hospital-side identifiers, the exam ID and the material ID, and
 * keeps them as a compact XML fragment under the exportarWarelineBD tag in the inherited
 * xmlIntegracaoHospital field. Construction builds the form and then fills the fields from any XML
 * already held. OK checks that both fields are filled, rebuilds the XML, sets ok and closes the
 * dialog. Cancel clears the exam field, sets ok to false and closes. getXmlIntegracaoHospital
 * returns the stored XML, or builds it from the current field values when none is held.
 */
package evtevex.integracaohospitais.util.warelinebd;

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
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class ConfiguradorExamesWarelineBD extends AbstractConfiguradorExamesIntegracaoHospital
{
    private static String TITULO = "De-Para Exames WarelineBD";

    public static String TAG_EXPORTAR_WARELINEBD = "exportarWarelineBD";
    public static String TAG_ID_EXAME	    = "idExame";
    public static String TAG_ID_MATERIAL    = "idMaterial";
    private static final String TAG_CODREQ	= "codReq";

    private TTextField textIdExame	  = new TTextField(20, TTextField.TEXTO);
    private TTextField textIdMaterial = new TTextField(20, TTextField.TEXTO);

    /**
     * The parent's runtime type picks the constructor: a Frame goes to the Frame constructor, and
     * any other Window is cast to Dialog.
     */
    public static ConfiguradorExamesWarelineBD novaInstancia(Window pai, String xmlConfiguracao, String xmlAssociacaoCampos)
    {
        return pai instanceof Frame ?
                new ConfiguradorExamesWarelineBD((Frame) pai, xmlConfiguracao, xmlAssociacaoCampos) :
                    new ConfiguradorExamesWarelineBD((Dialog) pai, xmlConfiguracao, xmlAssociacaoCampos);
    }


    /**
     * Contrutor privado
     */
    private ConfiguradorExamesWarelineBD(Dialog pai, String xmlConfiguracao, String xmlAssociacaoCampos)
    {
        super(pai, TITULO, xmlConfiguracao, xmlAssociacaoCampos);
        construirTela();
    }


    /**
     * Contrutor privado
     */
    private ConfiguradorExamesWarelineBD(Frame pai, String xmlConfiguracao, String xmlAssociacaoCampos)
    {
        super(pai, TITULO, xmlConfiguracao, xmlAssociacaoCampos);
        construirTela();
    }

    /**
     * Runs after the superclass constructor, so the central panel already exists, and it ends by
     * loading the saved values into the fields.
     */
    private void construirTela()
    {
        setIconImage(ImagemUtils.carregaImagemEvtevex("icone16x16.png").getImage());
        ScreenUtil.centralizar(this);

        JPanel panel = getPanelCentral();
        panel.setLayout(new GridBagLayout());
        panel.setBorder(new TitledBorder("Importação"));

        // montagem dos componentes
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;

        // Labels go in rows 0 and 2 and their fields in rows 1 and 3. Labels are added before
        // weightx and fill are set, so only the fields stretch.
        panel.add(ComponenteFactory.novoJLabel("ID Exame", 'E', null, this.textIdExame), c);
        c.gridy = 2;
        panel.add(ComponenteFactory.novoJLabel("ID Material", 'M', null, this.textIdMaterial), c);

        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = 1;
        panel.add(this.textIdExame, c);
        c.gridy = 3;
        // Only the last row gets vertical weight, so it absorbs any spare height and keeps the
        // upper rows packed at the top.
        c.weighty = 1.0;
        panel.add(new JScrollPane(this.textIdMaterial), c);

        panel.setSize(new Dimension(450, 150));
        setSize(new Dimension(350,200));

        carregarDados();
    }


    /**
     * Carrega os valores dos campos a partir do XML de integração
     */
    private void carregarDados()
    {
        // With no XML, or no exportarWarelineBD section in it, both fields stay blank.
        if (!Funcoes.textoVazio(this.xmlIntegracaoHospital))
        {
            String conteudo = StringUtil.getValor(this.xmlIntegracaoHospital, TAG_EXPORTAR_WARELINEBD);

            if (!Funcoes.textoVazio(conteudo))
            {
                String idExame = StringUtil.getValor(conteudo, TAG_ID_EXAME);
                this.textIdExame.setText(idExame);

                String idMaterial = StringUtil.getValor(conteudo, TAG_ID_MATERIAL);
                this.textIdMaterial.setText(idMaterial);
            }
        }
    }


    /**
     * Eventos dos botões OK e Cancelar
     */
    public void actionPerformed(ActionEvent e)
    {
        // #1 Evento do OK
        if (e.getSource().equals(buttonOK))
        {
            // If validation fails, ok is not changed and the dialog stays open for correction.
            if (camposValidos())
            {
                construirXml();
                this.ok = true;
                dispose();
            }
        }

        // This is a separate check rather than an else branch; a source matches at most one
        // button.
        if (e.getSource().equals(buttonCancelar))
        {
            // Only the exam field is cleared; the material field keeps its text.
            this.textIdExame.clear();
            this.ok = false;
            dispose();
        }
    }


    /**
     * The exam ID is checked first, so the material warning appears only once the exam ID is
     * filled. Focus moves to the first empty field.
     */
    private boolean camposValidos()
    {
        if (Funcoes.textoVazio(this.textIdExame))
        {
            Funcoes.mensagem(this, "O ID do Exame no Hospital deve ser informado.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(this.textIdExame);
            return false;
        }
        else if (Funcoes.textoVazio(this.textIdMaterial))
        {
            Funcoes.mensagem(this, "O ID do Material no Hospital deve ser informado.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(this.textIdMaterial);
            return false;
        }
        else
            return true;
    }


    private void construirXml()
    {
        XMLStringBuilder xml = new XMLStringBuilder();
        xml.abrir(TAG_EXPORTAR_WARELINEBD);
        xml.escrever(TAG_ID_EXAME, this.textIdExame.getText());
        xml.escrever(TAG_ID_MATERIAL, this.textIdMaterial.getText());

        try
        {
            xml.fechar(TAG_EXPORTAR_WARELINEBD);
        }
        catch (XMLStringBuilderException e)
        {
        }

        // Every newline and space is stripped from the whole XML, including spaces inside the
        // values. For example, an exam ID typed as "12 A" is stored as "12A".
        this.xmlIntegracaoHospital = xml.getXML().replaceAll("\n", "").replaceAll(" ", "");
    }


    /**
     * The XML is built lazily from the current fields when nothing is stored yet. For example, a
     * never-loaded dialog returns the XML of whatever the fields now hold.
     */
    public String getXmlIntegracaoHospital()
    {
        if (!Funcoes.textoVazio(this.xmlIntegracaoHospital))
            return this.xmlIntegracaoHospital;
        else
        {
            construirXml();
            return this.xmlIntegracaoHospital;
        }
    }


    public String getXmlAssociacaoCampos()
    {
        // This configurator keeps no field associations and always answers null.
        return null;
    }
}
