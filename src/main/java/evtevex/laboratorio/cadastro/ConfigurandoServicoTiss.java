/*
 * Shows a small fixed-size dialog where the user picks a TISS expense code and a unit of measure
 * from two combos filled with the values of EnumDespesaExame and EnumMedidaExame. Callers can
 * preset the choices with the setters, open the dialog, and read the result through the getters.
 * acaoOk rejects the confirmation while either combo is on its VAZIO entry.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.enums.EnumDespesaExame;
import evtevex.model.enums.EnumMedidaExame;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class ConfigurandoServicoTiss extends AbstractDialogoOKCancelar
{
	private static String tituloJanela = "Configurando Serviço TISS";
	private JLabel labelDespesa = new JLabel("Cód. da Despesa:");
	private JLabel labelMedida = new JLabel("Un. de Medida:");
	private JComboBox comboDespesa = new JComboBox(EnumDespesaExame.values());
	private JComboBox comboMedida = new JComboBox(EnumMedidaExame.values());
	
	/**
	 * Picks the constructor by the parent's runtime type; parents that are not a Dialog are cast
	 * to Frame, so null goes to the Frame constructor.
	 */
	public static ConfigurandoServicoTiss novaInstancia(Object pai)
	{
		if (pai instanceof Dialog)
			return new ConfigurandoServicoTiss((Dialog)pai, tituloJanela);
		else
			return new ConfigurandoServicoTiss((Frame)pai, tituloJanela);
	}

	public ConfigurandoServicoTiss(Dialog pai, String titulo)
	{
		super(pai, titulo);
		montaTela();
	}

	public ConfigurandoServicoTiss(Frame pai, String titulo)
	{
		super(pai, titulo);
		montaTela();
	}

	/**
	 * Sizes the window and centres it on the parent, then places each label to the left of its
	 * combo in a two-row grid.
	 */
	public void montaTela()
	{
		setSize(new Dimension(440,130));
		setLocationRelativeTo(getParent());
		setResizable(false);
		setIconImage(ImagemUtils.carregaImagemEvtevex("icone16x16.png").getImage());
		Dimension d = new Dimension(310, 20);
		comboDespesa.setPreferredSize(d);
		comboMedida.setPreferredSize(d);
		getPanelCentral().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 5, 1);
		getPanelCentral().add(labelDespesa, c);
		c.gridx++;
		getPanelCentral().add(comboDespesa, c);
		c.gridx = 0;
		c.gridy++;
		getPanelCentral().add(labelMedida, c);
		c.gridx++;
		getPanelCentral().add(comboMedida, c);
	}

	/**
	 * Shows a warning and returns false when either selection is VAZIO, and returns true
	 * otherwise.
	 */
	@Override
	public boolean acaoOk()
	{
		EnumDespesaExame enumDespesaExame = (EnumDespesaExame) comboDespesa.getSelectedItem();
		EnumMedidaExame enumMedidaExame = (EnumMedidaExame) comboMedida.getSelectedItem();
		if (enumDespesaExame.equals(EnumDespesaExame.VAZIO) || enumMedidaExame.equals(EnumMedidaExame.VAZIO))
		{
			Funcoes.mensagem(getOwner(), "Os campos 'Cód. da Despesa' e 'Un. de Medida' devem ser informados!", Funcoes.MENSAGEM_AVISO);
			return false;
		}
		return true;
	}

	/**
	 * A null argument is ignored, leaving the current selection in place.
	 */
	public void setEnumDespesaExame(EnumDespesaExame enumDespesaExame)
	{
		if (!Funcoes.objectIsNull(enumDespesaExame))
		{
			this.comboDespesa.setSelectedItem(enumDespesaExame);
		}
	}

	public EnumDespesaExame getEnumDespesaExame()
	{
		return (EnumDespesaExame) this.comboDespesa.getSelectedItem();
	}

	/**
	 * Follows the same null rule as setEnumDespesaExame.
	 */
	public void setEnumMedidaExame(EnumMedidaExame enumMedidaExame)
	{
		if (!Funcoes.objectIsNull(enumMedidaExame))
		{
			this.comboMedida.setSelectedItem(enumMedidaExame);
		}
	}

	public EnumMedidaExame getEnumMedidaExame()
	{
		return (EnumMedidaExame) this.comboMedida.getSelectedItem();
	}
}
