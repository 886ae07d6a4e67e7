/*
 * Dialog that makes the user choose a change reason from those loaded for the default branch and,
 * where needed, type a justification. Cancel is hidden and window closing is intercepted. Both
 * closing and acaoOk refuse to finish while the selected reason demands a justification and the
 * text is empty. Instances come from novaInstancia or the two constructors, and callers then read
 * the choice through getCodigoMotivo, getMotivoAlteracao or getDescricaoMotivo.
 */
package evtevex.comum;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.bean.cadastro.MotivoAlteracaoBean;
import evtevex.service.cadastro.MotivoAlteracaoService;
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SolicitarMotivoAlteracao extends AbstractDialogoOKCancelar {
	JComboBox comboMotivos = new JComboBox();
	JTextArea textMotivo = new JTextArea(new TTextAreaDocument(500));

	
	/**
	 * Returns null for any owner that is neither a Dialog nor a Frame, including null.
	 */
	public static SolicitarMotivoAlteracao novaInstancia(Object owner) {
		if (owner instanceof Dialog) {
			return new SolicitarMotivoAlteracao((Dialog) owner, "Motivo de alteração");
		} else if (owner instanceof Frame) {
			return new SolicitarMotivoAlteracao((Frame) owner, "Motivo de alteração");
		}
		
		return null;
	}
	
	
	public SolicitarMotivoAlteracao(Dialog owner, String titulo) {
		super(owner, titulo);
		iniciar();
		setLocationRelativeTo(owner);
	}


	public SolicitarMotivoAlteracao(Frame owner, String titulo) {
		super(owner, titulo);
		iniciar();
		setLocationRelativeTo(owner);
	}

	
	private void iniciar() {
		MotivoAlteracaoBean motivo;
		
		// With cancelling disabled and the default close doing nothing, the window listener below
		// alone decides whether the close button may hide the dialog.
		setUsuarioPodeCancelar(false);
		getBotaoCancelar().setVisible(false);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (exigeDescricaoMotivo()) {
					Funcoes.mensagem(SolicitarMotivoAlteracao.this, "O motivo informado exige justificativa para alteração.", Funcoes.MENSAGEM_ERRO);
					ScreenUtil.requisitarFoco(textMotivo);
				} else {
					// Closing only hides the dialog, so the selection and text stay readable
					// afterwards.
					setVisible(false);
				}
			}
		});
		
		JPanel panel = getPanelCentral();
		panel.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		// Labels go on rows 0 and 2, and their fields on rows 1 and 3. The constraints object is
		// reused, so weightx and fill are set only after both labels are added, leaving the labels
		// unstretched. The text area row also gets weighty so it takes any extra height.
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		panel.add(ComponenteFactory.novoJLabel("Motivo", 'M', null, comboMotivos), c);

		c.gridy = 2;
		panel.add(ComponenteFactory.novoJLabel("Justificativa", 'D', null, textMotivo), c);

		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy = 1;
		// The small preferred width keeps long reason names from widening the dialog, and the
		// horizontal fill stretches the combo to the panel width.
		comboMotivos.setPreferredSize(new Dimension(20, 22));
		panel.add(comboMotivos, c);

		c.gridy = 3;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0;
		panel.add(new JScrollPane(textMotivo), c);
		
		setSize(new Dimension(300, 200));
		
		try {
			MotivoAlteracaoService service = new MotivoAlteracaoService();
			// Only reasons of Variaveis.filialPadrao are loaded. The returned Set is copied into a
			// list so it can be sorted.
			Set motivos = service.load(" where fil_codigo = " + Variaveis.filialPadrao);			
			List<MotivoAlteracaoBean> listaMotivos = new ArrayList<MotivoAlteracaoBean>(motivos);
			
			// Sorts alphabetically by toString. Entries that are not beans compare as equal.
			Collections.sort(listaMotivos, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					if (o1 instanceof MotivoAlteracaoBean && o2 instanceof MotivoAlteracaoBean) {					
						return o1.toString().compareTo(o2.toString());
					} else {
						return 0;
					}
				}
			});
			
			Iterator i = listaMotivos.iterator();
			
			while (i.hasNext()) {
				motivo = (MotivoAlteracaoBean) i.next();
				comboMotivos.addItem(motivo);
			}
		} catch (Exception e) {
			// A load failure is reported and leaves the combo empty, which disables it below.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
		
		// With no reasons the combo is disabled and focus goes to the text. exigeDescricaoMotivo
		// then finds no selection and never blocks closing.
		comboMotivos.setEnabled(comboMotivos.getItemCount() > 0);
		
		if (comboMotivos.isEnabled()) {
			ScreenUtil.requisitarFoco(comboMotivos);
		} else {
			ScreenUtil.requisitarFoco(textMotivo);
		}
	}
	

	public boolean acaoOk() {
		if (exigeDescricaoMotivo()) {
			Funcoes.mensagem(this, "O motivo informado exige justificativa para alteração.", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textMotivo);
			return false;
		}

		return true;
	}


	/**
	 * True only when a reason is selected, that reason requires a justification, and
	 * Funcoes.textoVazio finds the text empty.
	 */
	private boolean exigeDescricaoMotivo() {
		MotivoAlteracaoBean motivo = null;

		if (comboMotivos.getSelectedItem() != null) {
			motivo = (MotivoAlteracaoBean) comboMotivos.getSelectedItem();

			if (motivo.getExigirMotivo() &&	Funcoes.textoVazio(textMotivo.getText())) {
				return true;
			}
		}

		return false;
	}
	
	
	/**
	 * Returns -1 when nothing is selected.
	 */
	public int getCodigoMotivo() {
		int codigo = -1;
		
		if (comboMotivos.getSelectedItem() != null) {
			codigo = ((MotivoAlteracaoBean) comboMotivos.getSelectedItem()).getCodigo();
		}
		
		return codigo;
	}
	
	
	/**
	 * Writes the typed text into the selected bean itself, so the object held by the combo changes
	 * too. Returns null when nothing is selected.
	 */
	public MotivoAlteracaoBean getMotivoAlteracao() {
		if (comboMotivos.getSelectedItem() != null) {
			MotivoAlteracaoBean motivo = (MotivoAlteracaoBean) comboMotivos.getSelectedItem();
			motivo.setDescricao(textMotivo.getText());
			
			return motivo;
		}
		
		return null;
	}
		

	public String getDescricaoMotivo() {
		return textMotivo.getText();
	}
	
	
	public void setDescricaoMotivo(String motivo) {
		textMotivo.setText(motivo);
	}
}
