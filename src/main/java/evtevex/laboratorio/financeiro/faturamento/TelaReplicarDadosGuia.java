/*
 * Modal form that collects the Guia Principal, Guia Requisição and Guia Exames texts, a guide date
 * and a validity date, plus an optional flag to overwrite guides already filled in. Each
 * constructor fetches the central panel and then builds the whole form through montaTela. Each
 * date field has a small button, and pressing F2 in the field clicks that button. actionPerformed
 * routes those button events to Funcoes.mostraData. After the dialog closes, callers read the
 * values through the getters, which turn blank fields into null and parse dates as dd/MM/yyyy. The
 * overwrite checkbox is shown only when Acesso grants
 * FaturaExames.getAcessoSubstituirGuiasReplicacao().
 */
package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.Acesso;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class TelaReplicarDadosGuia extends AbstractDialogoOKCancelar
{
    JLabel    labelGuiaPrincipal    = new JLabel("Guia Principal:");
    JLabel    labelGuiaRequisicao   = new JLabel("Guia Requisi\u00e7\u00e3o:");
    JLabel    labelGuiaExames       = new JLabel("Guia Exames:");
    JLabel    labelDataGuia         = new JLabel("Data Guia:");
    JLabel    labelValidadeGuia     = new JLabel("Validade Guia:");

    TTextField textGuiaPrincipal    = new TTextField(20);
    TTextField textGuiaRequisicao   = new TTextField(20);
    TTextField textGuiaExames       = new TTextField(20);
    TTextField textDataGuia         = new TTextField(10, TTextField.DATA);
    TTextField textValidadeGuia     = new TTextField(10, TTextField.DATA);

    /**
     * Both buttons are created with this dialog passed in; actionPerformed tells them apart by
     * comparing the event source against these two fields.
     */
    JButton    buttonDataGuia       = ComponenteFactory.novoJButton(this, true);
    JButton    buttonValidadeGuia   = ComponenteFactory.novoJButton(this, true);
    JCheckBox  checkSubstituirGuias = ComponenteFactory.novoJCheckBox("Substituir dados de guias j\u00e1 informadas", this);
    
    /**
     * Cached from getPanelCentral in the constructor; montaTela and the date handlers in
     * actionPerformed rely on it being set first.
     */
    private JPanel painelCentral = null;

    /**
     * The two constructors differ only in owner type, and both must assign painelCentral before
     * calling montaTela, or every add in montaTela would fail on null.
     */
    public TelaReplicarDadosGuia(Dialog pai, String titulo)
    {
        super(pai, "Replica\u00e7\u00e3o de guia");
        painelCentral = this.getPanelCentral();
        
        montaTela();
    }

    public TelaReplicarDadosGuia(Frame pai, String titulo)
    {
        super(pai, "Replica\u00e7\u00e3o de guia");
        painelCentral = this.getPanelCentral();
        
        montaTela();
    }
    
    private void montaTela()
    {
        // Being modal, setVisible(true) blocks the caller until the dialog closes, so the getters
        // can be read right after it returns.
        setModal(true);
        setResizable(false);

        painelCentral.setLayout(new GridBagLayout());
        
        // Grid plan: column 0 holds the labels, and text fields start at column 1 spanning three
        // columns. Each date row puts its field in column 1 and its button in column 2. The
        // checkbox spans all four columns.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor    = GridBagConstraints.WEST;
        c.fill      = GridBagConstraints.NONE;
        c.gridheight= 1;
        c.gridwidth = 1;
        c.gridx     = 0;
        c.gridy     = 0;
        // Labels get a 1 px left inset while fields and buttons get 0 on that side, so each
        // control sits close to its label.
        c.insets    = new Insets(1, 1, 0, 1);   
        c.weightx   = 0;
        c.weighty   = 0;

        labelGuiaPrincipal.setDisplayedMnemonic('P');
        // setLabelFor ties the mnemonic to the field, so Alt+P moves focus straight into
        // textGuiaPrincipal; the other labels do the same with R, G, D and V.
        labelGuiaPrincipal.setLabelFor(textGuiaPrincipal);
        painelCentral.add(labelGuiaPrincipal, c);

        c.gridx++;
        c.gridwidth = 3;
        Dimension d;
        // Preferred and minimum sizes are set equal so GridBagLayout, which drops to minimum sizes
        // when space runs short, cannot shrink the field below 170×20.
        textGuiaPrincipal.setPreferredSize(d = new Dimension(170, 20));
        textGuiaPrincipal.setMinimumSize(d);

        c.insets    = new Insets(1, 0, 0, 1);   

        // HORIZONTAL fill with weightx 1 lets this field absorb extra width; weightx goes back to
        // 0 on the next row, so later cells take no share of the spare space.
        c.fill      = GridBagConstraints.HORIZONTAL;
        c.weightx   = 1;
        painelCentral.add(textGuiaPrincipal, c);

        c.gridy++;
        c.gridx     = 0;
        c.gridwidth = 1;
        c.insets    = new Insets(1, 1, 0, 1);   
        c.fill      = GridBagConstraints.NONE;
        c.weightx   = 0;
        labelGuiaRequisicao.setDisplayedMnemonic('R');
        labelGuiaRequisicao.setLabelFor(textGuiaRequisicao);
        painelCentral.add(labelGuiaRequisicao, c);

        c.gridx++;
        c.gridwidth = 3;
        c.insets    = new Insets(1, 0, 0, 1);   
        c.fill      = GridBagConstraints.HORIZONTAL;
        textGuiaRequisicao.setPreferredSize(d = new Dimension(170, 20));
        textGuiaRequisicao.setMinimumSize(d);
        painelCentral.add(textGuiaRequisicao, c);

        c.gridy++;
        c.gridx     = 0;
        c.gridwidth = 1;
        c.insets    = new Insets(1, 1, 0, 1);   
        c.fill      = GridBagConstraints.NONE;
        labelGuiaExames.setDisplayedMnemonic('G');
        labelGuiaExames.setLabelFor(textGuiaExames);
        painelCentral.add(labelGuiaExames, c);

        c.gridx++;
        c.gridwidth = 3;
        c.insets    = new Insets(1, 0, 0, 1);   
        c.fill      = GridBagConstraints.HORIZONTAL;
        textGuiaExames.setPreferredSize(d = new Dimension(170, 20));
        textGuiaExames.setMinimumSize(d);
        painelCentral.add(textGuiaExames, c);
        
        c.gridy++;
        c.gridx     = 0;
        // gridwidth returns to 1 here so the date field and its button each take a single cell
        // instead of one spanning three.
        c.gridwidth = 1;
        c.insets    = new Insets(1, 1, 0, 1);   
        c.fill      = GridBagConstraints.NONE;
        labelDataGuia.setDisplayedMnemonic('D');
        labelDataGuia.setLabelFor(textDataGuia);
        painelCentral.add(labelDataGuia, c);

        c.gridx++;
        textDataGuia.setPreferredSize(d = new Dimension(85, 20));
        textDataGuia.setMinimumSize(d);
        // F2 in the date field acts like clicking buttonDataGuia, so the date picking can be
        // reached without the mouse.
        textDataGuia.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_F2)
                {
                    buttonDataGuia.doClick();
                }
            }  
        });

        c.insets    = new Insets(1, 0, 0, 1);   
        painelCentral.add(textDataGuia, c);

        c.gridx++;
        buttonDataGuia.setPreferredSize(d = new Dimension(20, 20));
        buttonDataGuia.setMinimumSize(d);

        c.insets    = new Insets(1, 0, 0, 1);   
        painelCentral.add(buttonDataGuia, c);

        c.gridy++;
        c.gridx     = 0;
        c.insets    = new Insets(1, 1, 0, 1);   
        labelValidadeGuia.setDisplayedMnemonic('V');
        labelValidadeGuia.setLabelFor(textValidadeGuia);
        painelCentral.add(labelValidadeGuia, c);
        
        c.gridx++;
        textValidadeGuia.setPreferredSize(d = new Dimension(85, 20));
        textValidadeGuia.setMinimumSize(d);
        textValidadeGuia.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_F2)
                {
                    buttonValidadeGuia.doClick();
                }
            }  
        });

        c.insets    = new Insets(1, 0, 0, 1);   
        painelCentral.add(textValidadeGuia, c);

        c.gridx++;
        buttonValidadeGuia.setPreferredSize(d = new Dimension(20, 20));
        buttonValidadeGuia.setMinimumSize(d);

        c.insets    = new Insets(1, 0, 0, 1);   
        painelCentral.add(buttonValidadeGuia, c);

        // The checkbox row is added only for users holding this access. Otherwise the form ends
        // after the validity row.
        if (Acesso.getAcesso(FaturaExames.getAcessoSubstituirGuiasReplicacao()))
        {
            c.gridy++;
            c.gridx     = 0;
            c.insets    = new Insets(1, 1, 0, 1);   
            c.gridwidth = 4;
            painelCentral.add(checkSubstituirGuias, c);
            checkSubstituirGuias.setMnemonic('S');
        }
    
        // The same access check picks the height: 195 px with the checkbox row and 180 px without
        // it, the extra 15 px fitting that row.
        setSize(new Dimension(300, Acesso.getAcesso(FaturaExames.getAcessoSubstituirGuiasReplicacao()) ? 195 : 180));
        ScreenUtil.centralizar(this);
        
        ScreenUtil.requisitarFoco(textGuiaPrincipal);
    }

    private void montaListeners()
    {
        textDataGuia.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_F2)
                {
                    buttonDataGuia.doClick();
                }
            }  
        });
 
        textValidadeGuia.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_F2)
                {
                    buttonValidadeGuia.doClick();
                }
            }  
        });
        
    }
    
    public void actionPerformed(ActionEvent e)
    {
        // The base dialog handles its own event sources first. Only the two date buttons are acted
        // on here, and any other source passes through with no further effect.
        super.actionPerformed(e);
        
        if (e.getSource() == buttonDataGuia)
            Funcoes.mostraData(textDataGuia, buttonDataGuia, painelCentral, true);
        else
        if (e.getSource() == buttonValidadeGuia)
            Funcoes.mostraData(textValidadeGuia, buttonValidadeGuia, painelCentral, true);
            
    }

    public String getGuiaPrincipal()
    {
        // Returning null instead of an empty string lets callers tell an unfilled field apart from
        // a typed value; the two other guide getters follow the same rule.
        if (Funcoes.textoVazio(textGuiaPrincipal))
            return null;
        
        return textGuiaPrincipal.getText();
    }

    public String getGuiaRequisicao()
    {
        if (Funcoes.textoVazio(textGuiaRequisicao))
            return null;
        
        return textGuiaRequisicao.getText();
    }

    public String getGuiaExames()
    {
        if (Funcoes.textoVazio(textGuiaExames))
            return null;
        
        return textGuiaExames.getText();
    }
    
    public Date getDataGuia()
    {
        if (Funcoes.textoVazio(textDataGuia))
            return null;
        
        // The text is parsed with the dd/MM/yyyy pattern. What an unparseable entry yields depends
        // on Funcoes.getData.
        return Funcoes.getData("dd/MM/yyyy", textDataGuia.getText());
    }

    public Date getValidadeGuia()
    {
        if (Funcoes.textoVazio(textValidadeGuia))
            return null;
        
        return Funcoes.getData("dd/MM/yyyy", textValidadeGuia.getText());
    }

    public boolean getSubstituirGuias()
    {
        // Reads the checkbox state even when the access check kept the checkbox off the panel.
        return checkSubstituirGuias.isSelected();
    }
}
