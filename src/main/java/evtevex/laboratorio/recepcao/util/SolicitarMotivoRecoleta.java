/*
 * Modal dialog that asks for a recollection reason. It offers a combo of MotivoRecoletaBean items
 * for the given filial, sorted by display text, a free-text justification, and, when
 * variasRecoletas is set, a check box to reuse the reason for all. OK runs acaoOk, which refuses
 * to close while the selected reason requires a justification and the text is empty, and otherwise
 * stores that bean in motivo for getExigirJustificativa. Cancel runs acaoCancelar and disposes,
 * and callers read the results through the getters.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.bean.cadastro.exame.MotivoRecoletaBean;
import evtevex.service.cadastro.exame.MotivoRecoletaService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SolicitarMotivoRecoleta extends AbstractDialogoOKCancelar {
	private JTextArea textMotivo = new JTextArea(new TTextAreaDocument(500));
	private JScrollPane scrollMotivoRecoleta = new JScrollPane(textMotivo);
	private JCheckBox checkUsarparaTodos = new JCheckBox("Usar mesmo motivo para todas");
	private JComboBox<MotivoRecoletaBean> comboMotivos = new JComboBox<MotivoRecoletaBean>();

	/**
	 * Stays null until acaoOk runs with a reason selected in the combo.
	 */
	private transient MotivoRecoletaBean motivo = null;
	boolean variasRecoletas = false;
	/**
	 * Only stored and returned here; nothing in this class reads it to change behaviour.
	 */
	private boolean marcarRecoleta = false;

	/**
	 * Any owner that is not a Dialog is cast to Frame, so another owner type raises
	 * ClassCastException. The exam description is appended to the title.
	 */
	public static SolicitarMotivoRecoleta novaInstancia(Object owner, String descricaoExame, boolean variasRecoletas,
			String codigoFilial) {
		return owner instanceof Dialog
				? new SolicitarMotivoRecoleta((Dialog) owner, "Motivo de recoleta - " + descricaoExame, variasRecoletas,
						codigoFilial)
				: new SolicitarMotivoRecoleta((Frame) owner, "Motivo de recoleta - " + descricaoExame, variasRecoletas,
						codigoFilial);
	}

	public static SolicitarMotivoRecoleta novaInstancia(Object owner, boolean variasRecoletas, String codigoFilial) {
		return owner instanceof Dialog
				? new SolicitarMotivoRecoleta((Dialog) owner, "Motivo de recoleta", variasRecoletas, codigoFilial)
				: new SolicitarMotivoRecoleta((Frame) owner, "Motivo de recoleta", variasRecoletas, codigoFilial);
	}

	public SolicitarMotivoRecoleta(Dialog owner, String titulo, boolean variasRecoletas, String codigoFilial) {
		super(owner, titulo);
		setLocationRelativeTo(owner);
		this.variasRecoletas = variasRecoletas;
		iniciar(codigoFilial);
	}

	public SolicitarMotivoRecoleta(Frame owner, String titulo, boolean variasRecoletas, String codigoFilial) {
		super(owner, titulo);
		setLocationRelativeTo(owner);
		this.variasRecoletas = variasRecoletas;
		iniciar(codigoFilial);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		// ok decides which branch acts: Cancel calls acaoCancelar and disposes, and OK disposes
		// only if acaoOk returns true.
		if (o == buttonOK || o == buttonCancelar) {
			ok = o == buttonOK;
			if (!ok) {
				acaoCancelar();
				dispose();
			}
			if (ok && acaoOk()) {
				dispose();
			}
		}
	}

	private void iniciar(String codigoFilial) {
		getBotaoCancelar().setVisible(true);
		setUsuarioPodeCancelar(false);
		JPanel panel = getPanelCentral();
		panel.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel("Motivo:"), c);

		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy = 1;
		comboMotivos.setPreferredSize(new Dimension(20,22));
		panel.add(comboMotivos, c);

		c.gridx = 0;
		c.gridy = 2;

		panel.add(ComponenteFactory.novoJLabel("Justificativa", 'J', null, scrollMotivoRecoleta), c);

		c.gridy = 3;

		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0;
		panel.add(scrollMotivoRecoleta, c);
		if (variasRecoletas) {
			c.fill = GridBagConstraints.NONE;
			c.gridy = 5;
			c.weighty = 0.0;
			c.weightx = 0.0;
			panel.add(checkUsarparaTodos, c);
		}
		try {
			MotivoRecoletaService service = new MotivoRecoletaService();
			Set motivos = service.load(" where fil_codigo = " + codigoFilial);
			List<MotivoRecoletaBean> listaMotivoRecoleta = new ArrayList<MotivoRecoletaBean>(motivos);
			// Sorts by toString so the combo lists reasons by display text; non-bean elements
			// compare as equal.
			Collections.sort(listaMotivoRecoleta, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					if ((o1 instanceof MotivoRecoletaBean) && (o2 instanceof MotivoRecoletaBean)) {
						return o1.toString().compareTo(o2.toString());
					}
					return 0;
				}
			});
			for (Iterator i = listaMotivoRecoleta.iterator(); i.hasNext();) {
				MotivoRecoletaBean motivoBean = (MotivoRecoletaBean) i.next();
				comboMotivos.addItem(motivoBean);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "SolicitarMotivoRecoleta");
		}
		// Height is 200 plus 20 when the check box row exists, giving 350x200 or 350x220.
		setSize(new Dimension(350, 200 + (variasRecoletas ? 20 : 0)));
		ScreenUtil.centralizar(this);
		setModal(true);
		// The combo is usable only when the filial returned at least one reason.
		comboMotivos.setEnabled(comboMotivos.getItemCount() > 0);
		if (comboMotivos.isEnabled()) {
			ScreenUtil.requisitarFoco(comboMotivos);
		} else {
			ScreenUtil.requisitarFoco(textMotivo);
		}
	}

	@Override
	public boolean acaoOk() {
		// With no reason selected OK passes without checks. Boolean.TRUE.equals treats a null flag
		// as not requiring a justification.
		if (comboMotivos.getSelectedItem() != null) {
			motivo = (MotivoRecoletaBean) comboMotivos.getSelectedItem();
			if (Boolean.TRUE.equals(motivo.getExigirJustificativa()) && Funcoes.textoVazio(textMotivo.getText())) {
				Funcoes.mensagem(this, "O motivo de recoleta exige uma justificativa.", JOptionPane.INFORMATION_MESSAGE);
				ScreenUtil.requisitarFoco(textMotivo);
				return false;
			}
		}
		return true;
	}

	/**
	 * @return -1 caso nenhum valor tenha sido selecionado; caso contrário, o
	 *         código do motivo selecionado.
	 */
	public int getCodigoMotivo() {
		return comboMotivos.getSelectedItem() != null ? ((MotivoRecoletaBean) comboMotivos.getSelectedItem()).getCodigo() : -1;
	}

	public String getMotivoRecoleta() {
		// Returns null when no reason is selected, matching the -1 of getCodigoMotivo.
		return comboMotivos.getSelectedItem() != null ? ((MotivoRecoletaBean) comboMotivos.getSelectedItem()).getDescricao() : null;
	}

	/**
	 * Reads the bean captured by acaoOk, so call it only after OK succeeded with a reason
	 * selected; before that, motivo is null.
	 */
	public boolean getExigirJustificativa() {
		return motivo.getExigirJustificativa();
	}

	public String getDescricaoMotivo() {
		return textMotivo.getText();
	}

	public void setDescricaoMotivo(String motivo) {
		textMotivo.setText(motivo);
	}

	public boolean isUsarMesmoMotivo() {
		return checkUsarparaTodos.isSelected();
	}

	public boolean isMarcarRecoleta() {
		return marcarRecoleta;
	}

	public void setMarcarRecoleta(boolean marcarRecoleta) {
		this.marcarRecoleta = marcarRecoleta;
	}
}
