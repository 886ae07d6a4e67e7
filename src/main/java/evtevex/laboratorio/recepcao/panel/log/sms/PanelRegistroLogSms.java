/*
 * Shows one SMS log record as label and value pairs in a two-column GridBagLayout, and on a double
 * click creates a ReenviadorDeLog, kept in dialogReenviarLog. The bean is stored before montaPanel
 * runs because every value label reads from it. Origin and situation codes are looked up among the
 * ExportaSMS.TipoSMS and ExportaSMS.SituacaoSMS values and shown by their descriptions; a code
 * with no match shows as empty. The send time is formatted as day/month/year hour:minute.
 */
package evtevex.laboratorio.recepcao.panel.log.sms;

import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.recepcao.dialog.log.ReenviadorDeLog;
import evtevex.model.bean.exportadores.LogSMSBean;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PanelRegistroLogSms extends JPanel {

	/**
	 * Record shown by this panel and passed to the dialog; fixed at construction.
	 */
	private final LogSMSBean bean;

	/**
	 * Shows the record's codigo under the "Log SMS" caption.
	 */
	private JLabel labelLogEmail;
	private JLabel logEmail;
	
	private JLabel labelDataHora;
	private JLabel dataHora;
	
	private JLabel labelPaciente;
	private JLabel paciente;
	
	private JLabel labelRequisicao;
	private JLabel requisicao;
	
	private JLabel labelDestino;
	private JLabel destino;
	
	private JLabel labelOrigem;
	private JLabel origem;
	
	private JLabel labelSituacao;
	private JLabel situacao;
	
	private JLabel labelFilial;
	private JLabel filial;
	
	/**
	 * Newest dialog created by a double click; each double click replaces it, and it stays null
	 * until the first one.
	 */
	protected JDialog dialogReenviarLog;

	
	public PanelRegistroLogSms(LogSMSBean bean) {
		this.setLayout(new GridBagLayout());
		this.bean = bean;
		montaListeners();
		montaPanel();
	}

	private void montaListeners() {
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				// Single clicks are ignored; e.getComponent() is this panel, where the listener is
				// registered.
				if (e.getClickCount() == 2) {
					dialogReenviarLog = new ReenviadorDeLog(e.getComponent(), bean);
				}
			}
		});
	}
	
	private void montaPanel() {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.NORTHWEST;
		
		this.labelFilial = new JLabel("Filial: ");
		// Filial and its codigo, the log codigo and dataHora are read without null checks, so the
		// bean must carry them.
		this.filial = new JLabel(this.bean.getFilial().getCodigo().toString());

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 0;
		constraints.weighty = 0;
		// The left inset of 10 holds for every row until the last one.
		constraints.insets = new Insets(0, 10, 0, 0);
		this.add(labelFilial, constraints);

		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.weightx = 1;
		this.add(filial, constraints);
		
		this.labelLogEmail = new JLabel("Log SMS: ");
		this.logEmail = new JLabel(this.bean.getCodigo().toString());
		constraints.weightx = 0;
		// weighty 1 from row 2 on spreads spare height over the lower rows; row 1 is left empty.
		constraints.weighty = 1;
		constraints.gridx = 0;
		constraints.gridy = 2;
		this.add(labelLogEmail, constraints);
		constraints.gridx = 1;
		constraints.gridy = 2;
		this.add(logEmail, constraints);
		this.labelDataHora = new JLabel("Data Hora Envio: ");
		String dataHoraFormatada = formataDataHora(this.bean.getDataHora());
		this.dataHora = new JLabel(dataHoraFormatada);
		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.weightx = 0;
		this.add(labelDataHora, constraints);
		constraints.gridx = 1;
		constraints.gridy = 3;
		constraints.weightx = 1;
		this.add(dataHora, constraints);
		this.labelPaciente = new JLabel("Paciente: ");
		this.paciente = new JLabel(this.bean.getPaciente() == null ? "" : this.bean.getPaciente().getNome());
		constraints.gridx = 0;
		constraints.gridy = 4;
		constraints.weightx = 0;
		this.add(labelPaciente, constraints);
		constraints.gridx = 1;
		constraints.gridy = 4;
		constraints.weightx = 1;
		this.add(paciente, constraints);
		
		this.labelRequisicao = new JLabel("Requisição: ");
		this.requisicao = new JLabel(this.bean.getRequisicao() == null ? "" : this.bean.getRequisicao().getCodigo().toString());
		constraints.gridx = 0;
		constraints.gridy = 5;
		constraints.weightx = 0;
		this.add(labelRequisicao, constraints);
		constraints.gridx = 1;
		constraints.gridy = 5;
		constraints.weightx = 1;
		this.add(requisicao, constraints);
		
		this.labelDestino = new JLabel("Destino SMS: ");
		// The destination is the cellphone string; a null one shows empty.
		this.destino = new JLabel(this.bean.getCelular() == null ? "" : this.bean.getCelular());
		constraints.gridx = 0;
		constraints.gridy = 6;
		constraints.weightx = 0;
		this.add(labelDestino, constraints);
		constraints.gridx = 1;
		constraints.gridy = 6;
		constraints.weightx = 1;
		this.add(destino, constraints);
		
		this.labelOrigem = new JLabel("Origem Envio: ");
		// A null origin skips the lookup; otherwise buscaOrigemSms runs twice, once for the null
		// test and once for the description.
		this.origem = new JLabel(this.bean.getOrigem() == null ? "" :
			(this.buscaOrigemSms(this.bean.getOrigem()) == null ? "" :  this.buscaOrigemSms(this.bean.getOrigem()).getDescricao()));
		constraints.gridx = 0;
		constraints.gridy = 7;
		constraints.weightx = 0;
		this.add(labelOrigem, constraints);
		constraints.gridx = 1;
		constraints.gridy = 7;
		constraints.weightx = 1;
		this.add(origem, constraints);
		
		this.labelSituacao = new JLabel("Situação: ");
		// Same two-step guard for the situation: a null code or no matching SituacaoSMS gives an
		// empty label.
		this.situacao = new JLabel(this.bean.getSituacao() == null ? "" : 
			(this.buscaSituacaoSMS(this.bean.getSituacao()) == null ? "" : this.buscaSituacaoSMS(this.bean.getSituacao()).getDescricao()));
		// A bottom inset of 20 on the last row leaves space under the record.
		constraints.insets = new Insets(0, 10, 20, 0);
		constraints.gridx = 0;
		constraints.gridy = 8;
		constraints.weightx = 0;
		this.add(labelSituacao, constraints);
		constraints.gridx = 1;
		constraints.gridy = 8;
		constraints.weightx = 1;
		this.add(situacao, constraints);
		
	}

	private String formataDataHora(Date data) {
		// Two-digit day and month, four-digit year and 24-hour time without seconds, in the
		// default time zone; a null date is not accepted.
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		return format.format(data);
	}

	/**
	 * Linear scan comparing each TipoSMS getCodigo() with the code by equals, with no empty-text
	 * check; no match returns null. The caller already rules out a null code.
	 */
	private ExportaSMS.TipoSMS buscaOrigemSms(String origem) {
		for (ExportaSMS.TipoSMS tipo : ExportaSMS.TipoSMS.values()) {
			if (tipo.getCodigo().equals(origem)) {
				return tipo;
			}
		}
		return null;
	}
	
	/**
	 * Same scan over SituacaoSMS values; an unknown code returns null, which montaPanel turns into
	 * an empty label.
	 */
	private ExportaSMS.SituacaoSMS buscaSituacaoSMS(String situacao) {
		for (ExportaSMS.SituacaoSMS s : ExportaSMS.SituacaoSMS.values()) {
			if (s.getCodigo().equals(situacao)) {
				return s;
			}
		}
		return null;
	}
}
