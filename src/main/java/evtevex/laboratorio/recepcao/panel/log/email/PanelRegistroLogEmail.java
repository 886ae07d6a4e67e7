/*
 * Shows one e-mail log record as label and value pairs in a two-column GridBagLayout, and opens a
 * ReenviadorDeLog for that record on a double click. The constructor stores the bean before
 * building the panel because every value label reads from it. Raw codes become text on the way in:
 * the origin through the EmailUtil.TipoEmail values, the situation through a fixed letter table,
 * and the send time through a day/month/year hour:minute pattern.
 */
package evtevex.laboratorio.recepcao.panel.log.email;

import evtevex.laboratorio.recepcao.dialog.log.ReenviadorDeLog;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.model.bean.exportadores.LogEmailBean;
import evtevex.util.Funcoes;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PanelRegistroLogEmail extends JPanel {

	/**
	 * Record shown by this panel and handed to the dialog on double click; fixed at construction.
	 */
	private final LogEmailBean bean;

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
	
	private JLabel labelFilial;
	private JLabel filial;
	
	private JLabel labelSituacao;
	private JLabel situacao;
	
	public PanelRegistroLogEmail(LogEmailBean bean) {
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
				// Only double clicks act; e.getComponent() is this panel, since the listener is
				// registered on it.
				if (e.getClickCount() == 2) {
					new ReenviadorDeLog(e.getComponent(), bean);
				}
			}
		});
	}

	private void montaPanel() {
		GridBagConstraints constraints = new GridBagConstraints();
		// A NORTHWEST anchor keeps each label at the top-left of its cell instead of centered.
		constraints.anchor = GridBagConstraints.NORTHWEST;

		this.labelFilial = new JLabel("Filial: ");
		// Filial and its codigo are read without null checks, as are the log codigo and dataHora
		// below, so the bean must carry all of them.
		this.filial = new JLabel(this.bean.getFilial().getCodigo().toString());
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 0;
		constraints.weighty = 0;
		// This left inset of 10 carries over to every later row; only the last row changes the
		// insets.
		constraints.insets = new Insets(0, 10, 0, 0);
		this.add(labelFilial, constraints);
		constraints.gridx = 1;
		constraints.gridy = 0;
		// Value cells take weightx 1 so the second column absorbs extra width and the caption
		// column stays narrow.
		constraints.weightx = 1;
		this.add(filial, constraints);
		
		this.labelLogEmail = new JLabel("Log E-MAIL: ");
		this.logEmail = new JLabel(this.bean.getCodigo().toString());
		constraints.weightx = 0;
		// From row 2 on, weighty 1 spreads spare height over the rows; row 1 is never used.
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
		// Optional parts of the bean show as an empty string when null.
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
		
		this.labelDestino = new JLabel("Destino Envio: ");
		this.destino = new JLabel(this.bean.getEmail() == null ? "" : this.bean.getEmail());
		constraints.gridx = 0;
		constraints.gridy = 6;
		constraints.weightx = 0;
		this.add(labelDestino, constraints);
		constraints.gridx = 1;
		constraints.gridy = 6;
		constraints.weightx = 1;
		this.add(destino, constraints);
		
		this.labelOrigem = new JLabel("Origem Envio: ");
		// A null origin skips the lookup; apresentaOrigem runs twice here, once to test for null
		// and once to read the description.
		this.origem = new JLabel(this.bean.getOrigem() == null ? "" :
				(this.apresentaOrigem(this.bean.getOrigem()) == null ? "" : this.apresentaOrigem(this.bean.getOrigem()).getDescricao()));
		constraints.gridx = 0;
		constraints.gridy = 7;
		constraints.weightx = 0;
		this.add(labelOrigem, constraints);
		constraints.gridx = 1;
		constraints.gridy = 7;
		constraints.weightx = 1;
		this.add(origem, constraints);
		
		this.labelSituacao = new JLabel("Situação: ");
		this.situacao = new JLabel(this.bean.getSituacao() == null ? "" : this.buscaSituacaoEmail(this.bean.getSituacao()));
		// The last row gets a bottom inset of 20, leaving space under the record.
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
	
	/**
	 * Scans TipoEmail values in declared order, comparing the code with each
	 * getCodigo().toString(); for example "3" matches a type whose codigo prints as "3". A code
	 * that Funcoes.textoVazio treats as empty, or one with no match, returns null, which
	 * montaPanel shows as an empty label.
	 */
	private EmailUtil.TipoEmail apresentaOrigem(String codigo) {
		for (EmailUtil.TipoEmail tipo : EmailUtil.TipoEmail.values()) {
			if (!Funcoes.textoVazio(codigo) && tipo.getCodigo().toString().equals(codigo)) {
				return tipo;
			}
		}
		return null;
	}
	
	private String formataDataHora(Date data) {
		// Two-digit day and month, four-digit year and 24-hour time without seconds, in the
		// default time zone; dataHora must not be null.
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		return format.format(data);
	}
	
	private String buscaSituacaoEmail(String situacao) {
		String retorno = "";
		switch (situacao) {
		case "F":
			retorno = "Fila para Envio";
			break;
		case "E":
			retorno = "Enviando";
			break;

		case "O":
			retorno = "Enviado";
			break;
		case "I":
			retorno = "Email inválido";
			break;
		default:
			break;
		}
		return retorno;
	}
	
}
