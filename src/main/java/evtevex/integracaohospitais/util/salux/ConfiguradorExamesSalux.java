/*
 * Lets a user enter a hospital exam ID and material ID for the SALUX integration, and turns them
 * into an XML fragment. The static factory picks a constructor by the owner window's type. Each
 * constructor stores the incoming XML, builds the form, then fills both fields from that XML. OK
 * validates the fields and closes the dialog; Cancel clears them and closes it. Afterwards the
 * caller reads the result through getXmlIntegracaoHospital.
 */
package evtevex.integracaohospitais.util.salux;

import evtevex.integracaohospitais.util.AbstractConfiguradorExamesIntegracaoHospital;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ConfiguradorExamesSalux extends AbstractConfiguradorExamesIntegracaoHospital implements WindowListener
{
    /**
     * Root tag that wraps both ID tags in the XML built by getXmlIntegracaoHospital. The same tag
     * names are also read back in carregarDados.
     */
    public static String TAG_EXPORTACAOSALUX = "exportarSalux";

    public static String TAG_IDEXAME = "idExame";
    public static String TAG_IDMATERIAL = "idMaterial";

    private JPanel panelImportacao = new JPanel();
    private JLabel labelIdExame = new JLabel("ID Exame:");
    private JLabel labelIdMaterial = new JLabel("ID Material:");
    private TTextField textIdExame = new TTextField(255, TTextField.TEXTO);
    private TTextField textIdMaterial = new TTextField(6, TTextField.TEXTO);
    private String xmlIntegracaoHospital = "";

    /**
     * Returns null when the owner is neither a Frame nor a Dialog, so callers must check the
     * result before showing the dialog.
     */
    public static ConfiguradorExamesSalux novaInstancia(Window pai, String xmlIntegracaoHospital, String xmlAssociacaoCampos)
    {
        if (pai instanceof Frame)
            return new ConfiguradorExamesSalux((Frame) pai, "Associando campos de resultados - SALUX", xmlIntegracaoHospital, xmlAssociacaoCampos);
        else if (pai instanceof Dialog)
            return new ConfiguradorExamesSalux((Dialog) pai, "Associando campos de resultados - SALUX", xmlIntegracaoHospital, xmlAssociacaoCampos);
        return null;
    }

    public ConfiguradorExamesSalux(Dialog pai, String titulo, String xmlIntegracaoHospital, String xmlAssociacaoCampos)
    {
        super(pai, titulo, xmlIntegracaoHospital, xmlAssociacaoCampos);
        // Keeps the raw input so that getXmlIntegracaoHospital can return it unchanged when both
        // fields end up empty.
        this.xmlIntegracaoHospital = xmlIntegracaoHospital;
        montaTela();
        carregarDados();
    }

    public ConfiguradorExamesSalux(Frame pai, String titulo, String xmlIntegracaoHospital, String xmlAssociacaoCampos)
    {
        super(pai, titulo, xmlIntegracaoHospital, xmlAssociacaoCampos);
        this.xmlIntegracaoHospital = xmlIntegracaoHospital;
        montaTela();
        carregarDados();
    }

    private void carregarDados()
    {
        // With empty input XML, both fields stay blank. Otherwise the values read for each tag are
        // trimmed before they are shown.
        if (!Funcoes.textoVazio(xmlIntegracaoHospital))
        {
            String idExame    = StringUtil.getValor(xmlIntegracaoHospital, TAG_IDEXAME);
            String idMaterial = StringUtil.getValor(xmlIntegracaoHospital, TAG_IDMATERIAL);

            textIdExame.setText(idExame.trim());
            textIdMaterial.setText(idMaterial.trim());
        }
    }

    private void montaTela()
    {
        panelImportacao.setLayout(new GridBagLayout());
        panelImportacao.setBorder(new TitledBorder("Importação"));

        this.setIconImage(ImagemUtils.carregaImagemEvtevex("icone16x16.png").getImage());

        this.setSize(new Dimension(350, 130));
        ScreenUtil.centralizar(this);

        textIdExame.setMinimumSize(new Dimension(150, 20));
        textIdExame.setPreferredSize(new Dimension(150, 20));

        textIdMaterial.setMinimumSize(new Dimension(150, 20));
        textIdMaterial.setPreferredSize(new Dimension(150, 20));

        // One constraints object is reused for every cell. Only gridx and gridy change between
        // adds, so anchor, fill and insets stay the same for all cells.
        GridBagConstraints c = new GridBagConstraints();

        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 1, 0, 1);
        c.weightx = 0;
        c.weighty = 0;

        // Row 0 holds the two labels in columns 0 and 1. Row 1 holds the matching text fields
        // under them.
        panelImportacao.add(labelIdExame, c);
        c.gridx++;
        panelImportacao.add(labelIdMaterial, c);
        c.gridx = 0;
        c.gridy++;
        panelImportacao.add(textIdExame, c);
        c.gridx++;
        panelImportacao.add(textIdMaterial, c);
        c.gridx++;
        // An empty panel fills column 2 of the second row.
        panelImportacao.add(new JPanel(), c);

        getPanelCentral().setLayout(new BorderLayout());
        getPanelCentral().add(panelImportacao, BorderLayout.CENTER);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // If OK is pressed but validation fails, the else-if below does not match either, because
        // the source is not the Cancel button. The dialog stays open and ok is left unchanged.
        if (e.getSource() == buttonOK && validaCampos())
        {
            this.dispose();
            ok = true;
        }
        else if (e.getSource() == buttonCancelar)
        {
            // Clearing both fields makes getXmlIntegracaoHospital fall back to the original XML
            // after a cancel.
            textIdExame.clear();
            textIdMaterial.clear();
            ok = false;
            this.dispose();
        }
    }

    /**
     * Checks the exam ID first, so only the first empty field gets a warning and the focus. For
     * example, if both are blank, only the exam ID is reported.
     */
    private boolean validaCampos()
    {
        if (Funcoes.textoVazio(textIdExame))
        {
            Funcoes.mensagem(this, "O ID do Exame do Hospital deve ser informado.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(textIdExame);
            return false;
        }
        else if (Funcoes.textoVazio(textIdMaterial))
        {
            Funcoes.mensagem(this, "O ID do Material do Hospital deve ser informado.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(textIdMaterial);
            return false;
        }
        return true;
    }

    /**
     * These window events are all ignored. The class implements WindowListener without reacting to
     * any of them.
     */
    @Override
    public void windowOpened(WindowEvent e)
    {
    }

    @Override
    public void windowClosing(WindowEvent e)
    {
    }

    @Override
    public void windowClosed(WindowEvent e)
    {
    }

    @Override
    public void windowIconified(WindowEvent e)
    {
    }

    @Override
    public void windowDeiconified(WindowEvent e)
    {
    }

    @Override
    public void windowActivated(WindowEvent e)
    {
    }

    @Override
    public void windowDeactivated(WindowEvent e)
    {
    }

    @Override
    public String getXmlIntegracaoHospital()
    {
        // If both fields are empty, the original XML is returned as it came in. If only one is
        // filled, a new fragment is still built, with an empty value for the other tag.
        if(Funcoes.textoVazio(textIdExame) && Funcoes.textoVazio(textIdMaterial))
            return xmlIntegracaoHospital;

        XMLStringBuilder xml = new XMLStringBuilder();

        try
        {
            // Opens exportarSalux and nests idExame and then idMaterial inside it, each with its
            // trimmed field text. For example, fields holding " 123 " and "45" produce values 123
            // and 45.
            xml.abrir(TAG_EXPORTACAOSALUX);
            xml.abrir(TAG_IDEXAME);
            xml.escrever(textIdExame.getText().trim());
            xml.fechar(TAG_IDEXAME);
            xml.abrir(TAG_IDMATERIAL);
            xml.escrever(textIdMaterial.getText().trim());
            xml.fechar(TAG_IDMATERIAL);
            xml.fechar(TAG_EXPORTACAOSALUX);
        }
        catch (Exception e)
        {
            // On any failure, the error is reported to the user and null is returned instead of
            // the original XML.
            ErrorLogger.mostraMensagem(this, "Erro ao gerar XML.\n" + e.getMessage(), e.getStackTrace());
            return null;
        }

        return xml.toString();
    }

    @Override
    public String getXmlAssociacaoCampos()
    {
        // This integration builds no field-association XML, so this always returns null.
        return null;
    }
}
