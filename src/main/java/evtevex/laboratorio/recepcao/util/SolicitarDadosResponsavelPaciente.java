/*
 * Dialog built on AbstractDialogoOKCancelar that collects the name and CPF of a patient's
 * responsible person. Both constructors set the shared title and call jbInit, which places two
 * label-and-field rows in the central panel and sets focus on the name field. acaoOk validates the
 * fields in order: the name must be non-empty and the CPF must pass ValidaDoc.checkDoc. On failure
 * it shows an error, refocuses the bad field, sets ok to false and returns false. Callers fill and
 * read the fields through getters that return the components themselves.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.ValidaDoc;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class SolicitarDadosResponsavelPaciente extends AbstractDialogoOKCancelar
{
	/**
	 * Title passed to both constructors.
	 */
	public static String TITULO = "Responsável do paciente";
	
	/**
	 * Variáveis de Componentes de Tela 
	 */
	private TTextField			textResponsavel				= new TTextField(99);
	private TTextField			textCpfResponsavel			= new TTextField(14, TTextField.CPF);
	private JLabel				labelResponsavel			= new JLabel("Responsável:");
	private JLabel				labelCpfResponsavel			= new JLabel("CPF:");
	
	public SolicitarDadosResponsavelPaciente(final Dialog pai)
	{
		super(pai, TITULO);
		
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			ErrorLogger.mostraMensagem(pai, e.getMessage(), e.getStackTrace());
		}
	}
	
	public SolicitarDadosResponsavelPaciente(final Frame pai)
	{
		super(pai, TITULO);
		
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			ErrorLogger.mostraMensagem(pai, e.getMessage(), e.getStackTrace());
		}
	}
	
	/**
	 * Returns null when the owner is neither a Frame nor a Dialog.
	 */
	public static SolicitarDadosResponsavelPaciente novaInstancia(final Component owner, boolean ocultarGuiaPrincipal)
	{
		if (owner instanceof Frame)
		{
			return new SolicitarDadosResponsavelPaciente((Frame) owner);
		}
		else if (owner instanceof Dialog)
		{
			return new SolicitarDadosResponsavelPaciente((Dialog) owner);
		}
		
		return null;
	}
	
	private void jbInit() throws Exception
	{
		this.setSize(370, 140);
		this.setLocationRelativeTo(this.getParent());
		this.setModal(true);
		this.setResizable(false);
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		JPanel panel = getPanelCentral();
        panel.setLayout(new GridBagLayout());
        // Grid layout: column 0 holds the labels and column 1 the fields, in rows 0 and 1.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        
        // With fill NONE, each field keeps its 250x20 preferred size.
        c.fill = GridBagConstraints.NONE;
        panel.add(labelResponsavel, c);
        c.gridx++;
        // Links the label to its field, as Swing's setLabelFor does.
        labelResponsavel.setLabelFor(textResponsavel);
        textResponsavel.setPreferredSize(new Dimension(250, 20));
        panel.add(textResponsavel, c);
		
        c.gridy++;
        c.gridx = 0;
        panel.add(labelCpfResponsavel, c);
        c.gridx++;
        labelCpfResponsavel.setLabelFor(textCpfResponsavel);
        textCpfResponsavel.setPreferredSize(new Dimension(250, 20));
        panel.add(textCpfResponsavel, c);

        Funcoes.montaEnter(panel);
        
        // Cancel is shown, so the user can leave without giving the data.
        buttonCancelar.setVisible(true);
		
        // Focusing on show, besides the request in jbInit, puts the cursor in the name field each
        // time the dialog appears.
        this.addComponentListener(new ComponentAdapter()
		{
			public void componentShown(final ComponentEvent e)
			{
				textResponsavel.grabFocus();
			}
		});
		
        ScreenUtil.requisitarFoco(textResponsavel);
	}

	/**
	 * The name is checked before the CPF, so only the first problem is reported at a time. The
	 * messages are parented to Laboratorio.getInstancia() rather than to this dialog.
	 */
	protected boolean acaoOk()
	{
		if(Funcoes.textoVazio(textResponsavel.getText()))
		{
			Funcoes.mensagem(Laboratorio.getInstancia(), "Responsável não informado", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textResponsavel);
			ok = false;
			return false;
		}
		else if (!ValidaDoc.checkDoc(this.textCpfResponsavel.getText(), 8))
		{
			Funcoes.mensagem(Laboratorio.getInstancia(), "CPF Inválido", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textCpfResponsavel);
			ok = false;
			return false;
		}
		else
		{
			// Success returns true and leaves ok untouched.
			return true;
		}
	}

	/**
	 * Returns the text field itself, so a caller can read its text or change the component.
	 */
	public TTextField getTextResponsavel()
	{
		return textResponsavel;
	}
	
	public void setTextResponsavel(String responsavel)
	{
		this.textResponsavel.setText(responsavel);
	}

	public TTextField getTextCpfResponsavel()
	{
		return textCpfResponsavel;
	}
	
	public void setTextCpfResponsavel(String cpfResponsavel)
	{
		this.textCpfResponsavel.setText(cpfResponsavel);
	}

	
}
