/*
 * Looks up one invoice by code: the user types or picks an invoice number, and Consultar runs a
 * BuscaFatura that draws into the right panel. The form passes itself to the search as its
 * ThreadFinalizadaListener. threadIniciada and threadFinalizada set the isConsultando flag, and
 * controlaCampos uses it to disable or re-enable the buttons and the invoice field. The lookup
 * button and F2 fill the field from Pesquisas.fatura.
 */
package evtevex.laboratorio.consultas.faturamento;

import evtevex.comum.Pesquisas;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.util.faturamento.BuscaFatura;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ConsultaFaturamento extends FrmPadrao implements ThreadFinalizadaListener
{
    private JPanel panelEsquerdo = new JPanel(new GridBagLayout());
    private JPanel panelDireito = new JPanel();
    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JButton buttonFechar = new JButton("Fechar");
    private JButton buttonConsultar = new JButton("Consultar");
    private JLabel labelFatura = new JLabel("Fatura:");
    private TTextField txtFatura = new TTextField(8, TTextField.INTEIRO);
    private JButton buttonFatura = new JButton();
    /**
     * Shared by the two listener callbacks and controlaCampos; while it is true, every input is
     * disabled.
     */
    private boolean isConsultando = false;

    public ConsultaFaturamento()
    {
        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "ConsultaFaturamento");
        }
    }
    private void jbInit() throws Exception
    {
        this.setLayout(new BorderLayout());
        this.add(panelEsquerdo, BorderLayout.WEST);
        this.add(panelBotoes, BorderLayout.SOUTH);
        this.add(panelDireito, BorderLayout.CENTER);

        // Fixed preferred width of 150 for the filter column, since BorderLayout.WEST sizes it by
        // preferred width.
        panelEsquerdo.setPreferredSize(new Dimension(150, 100));

        Funcoes.criaBarraDescricao(this,
                "Faturamento",
                "Consulta aos exames faturados",
                "consultas/cons_req_faturadas.jpg");

        panelBotoes.add(buttonFechar);

        GridBagConstraints cons = new GridBagConstraints();

        // The label takes all extra width (weightx 1), so the field and its button stay against
        // the right edge.
        cons.gridx = 0;
        cons.gridy = 0;
        cons.weightx = 1.0d;
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.anchor = GridBagConstraints.WEST;
        panelEsquerdo.add(labelFatura, cons);

        cons.gridx = 1;
        cons.anchor = GridBagConstraints.EAST;
        cons.weightx = 0.0d;
        cons.fill = GridBagConstraints.NONE;
        txtFatura.setPreferredSize(new Dimension(70, 20));
        txtFatura.setMinimumSize(new Dimension(70, 20));

        panelEsquerdo.add(txtFatura, cons);

        cons.gridx = 2;
        buttonFatura.setPreferredSize(new Dimension(20, 20));
        buttonFatura.setMinimumSize(new Dimension(20, 20));
        panelEsquerdo.add(buttonFatura, cons);

        // Consultar spans the three columns on its own row and is anchored east, so it is
        // right-aligned.
        cons.gridx = 0;
        cons.gridy = 1;
        cons.gridwidth = 3;
        cons.anchor = GridBagConstraints.EAST;
        panelEsquerdo.add(buttonConsultar, cons);

        // A filler panel with both weights at 1 takes the remaining space, so the two rows stay at
        // the top.
        cons.gridy = 2;
        cons.fill = GridBagConstraints.BOTH;
        cons.weightx = 1.0d;
        cons.weighty = 1.0d;
        cons.gridwidth = 3;
        panelEsquerdo.add(new JPanel(), cons);

        panelEsquerdo.setBorder(new TitledBorder("Filtro"));
		buttonFechar.setMnemonic('F');
		buttonConsultar.setMnemonic('t');

		Funcoes.imagemPesquisa(buttonFatura);
		buttonFatura.setFocusable(false);
		buttonConsultar.setMargin(new Insets(2, 2, 2, 2));

        buttonFechar.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                ConsultaFaturamento.this.setVisible(false);
            }
        });

        buttonConsultar.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                ConsultaFaturamento.this.pesquisaFaturamento();
            }
        });

        buttonFatura.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                ConsultaFaturamento.this.pesquisaFatura();
            }
        });
    }

    public static Long getModuloAcesso()
    {
        return Long.parseLong("0700100300");
    }

    @Override
    public void pressioneiF2()
    {
        // doClick fires buttonFatura's listener, so F2 and the button both run pesquisaFatura.
        if (txtFatura.hasFocus())
            buttonFatura.doClick();
    }

    /**
     * Any text that isNumeric rejects shows the error and sends focus back to the field, and no
     * search starts.
     */
    private void pesquisaFaturamento()
    {
        if (!Funcoes.isNumeric(txtFatura.getText()))
        {
            Funcoes.mensagem(this, "Código da fatura não informado", Funcoes.MENSAGEM_ERRO);
            txtFatura.grabFocus();
            return;
        }
        // Disabled at once rather than waiting for threadIniciada; when the callbacks arrive,
        // controlaCampos sets it from isConsultando.
        buttonConsultar.setEnabled(false);
        
        panelDireito.removeAll();
        panelDireito.setLayout(null);
        
        // The form itself is the last argument, the listener whose threadIniciada and
        // threadFinalizada are defined below.
        BuscaFatura consulta = new BuscaFatura(
                (Frame)getTopLevelAncestor(),
                panelDireito,
                buttonConsultar,
                false,
                true,
                false,
                this);
        // The invoice code is sent as the raw text that isNumeric has already accepted.
        consulta.setPararSeConferida(false);
        consulta.setCodigoFatura(txtFatura.getText());
        consulta.start();
    }

    private void pesquisaFatura()
    {
    	// A null result leaves the field unchanged; otherwise fat_codigo from the chosen row
    	// replaces its text. Focus returns to the field in both cases.
    	Hashtable resultado = Pesquisas.fatura(this.getTopLevelAncestor());
    	if (resultado != null)
    	{
	    	txtFatura.setText(resultado.get("fat_codigo").toString());
    	}
    	txtFatura.requestFocus();
    }
    
	@Override
	public void threadIniciada(EventObject e) {
		isConsultando = true;
		controlaCampos();
	}

	@Override
	public void threadFinalizada(EventObject e) {
		isConsultando = false;
		controlaCampos();
	}

	/**
	 * All four controls follow the one flag, so Fechar also cannot hide the form during a search.
	 */
	private void controlaCampos()
	{
		buttonFechar.setEnabled(!isConsultando);
		buttonConsultar.setEnabled(!isConsultando);
		txtFatura.setEnabled(!isConsultando);
		buttonFatura.setEnabled(!isConsultando);
	}
}
