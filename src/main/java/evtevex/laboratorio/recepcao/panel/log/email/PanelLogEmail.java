/*
 * Lists a patient's e-mail log records stacked in a single GridBagLayout column, each one followed
 * by a separator. Both load methods clear the panel, fetch records from LogEmailService, size the
 * panel by record count, then add rows through one GridBagConstraints shared across the loop, so
 * gridy advances two rows per record. The last record gets fixed sizes and a vertical weight that
 * keeps the stack at the top. Only the requisition load stores the record count in
 * qntdDeLogsEmail.
 */
package evtevex.laboratorio.recepcao.panel.log.email;

import evtevex.laboratorio.recepcao.panel.log.PanelLog;
import evtevex.model.bean.exportadores.LogEmailBean;
import evtevex.service.exportadores.LogEmailService;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

public class PanelLogEmail extends PanelLog {

	LogEmailService logEmailService = new LogEmailService();

	private int qntdDeLogsEmail;
	/**
	 * Preferred panel width, 400 by default; the last record and its separator use a fixed 400
	 * regardless.
	 */
	private final int width;

	public PanelLogEmail() {
		this.width = 400;
	}

	public PanelLogEmail(int width) {
		this.width = width;
	}

	@Override
	public void carregarLog(String codigoFilial, String codigoPaciente) {
		// Clears earlier rows so a reload replaces the previous list instead of appending to it.
		removeAll();
		List<LogEmailBean> logEmail = buscaLogEmail(codigoFilial, codigoPaciente);
		int qntdDeLogs = logEmail.size();

		definePropriedadesLocais(qntdDeLogs);

		GridBagConstraints c = new GridBagConstraints();

		for (LogEmailBean log : logEmail) {
			// The entry at position size-1 takes the last-row layout, which claims the spare
			// vertical space.
			if (logEmail.indexOf(log) == logEmail.size() - 1) {
				montaUltimoLog(c, log);
			} else {
				montaLog(c, log);
			}
		}
	}

	private void definePropriedadesLocais(int qntdDeLogs) {
		// Each record is budgeted 150 pixels plus 10 extra: three records give 460, and an empty
		// list gives 10.
		int height = 150 * qntdDeLogs + 10;
		Dimension panelEmailDimension = new Dimension(this.width, height);
		this.setPreferredSize(panelEmailDimension);
		this.setLayout(new GridBagLayout());
	}

	private void montaLog(GridBagConstraints c, LogEmailBean log) {
		// A fresh GridBagConstraints has gridy RELATIVE (-1), so the first increment puts the
		// first record on row 0, its separator on row 1, the next record on row 2, and so on.
		c.gridy++;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;

		JPanel email = new PanelRegistroLogEmail(log);
		c.weightx = 1;
		this.add(email, c);

		// Resetting weightx keeps the separator from taking extra width, while fill BOTH still
		// stretches it across the column.
		c.weightx = 0;
		c.gridy++;
		this.add(getLinha(PanelLogEmail.this), c);
	}

	private void montaUltimoLog(GridBagConstraints c, LogEmailBean log) {
		c.gridy++;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;

		JPanel email = new PanelRegistroLogEmail(log);
		email.setPreferredSize(new Dimension(400, 117));
		c.weightx = 1;
		this.add(email, c);

		c.weightx = 0;
		// weighty 1 on this final row alone makes it absorb any spare height, so the records above
		// stay packed at the top.
		c.weighty = 1;
		c.gridy++;
		Component linha = getLinha(PanelLogEmail.this);
		linha.setPreferredSize(new Dimension(400, 10));
		this.add(linha, c);
	}

	/**
	 * Any service error is printed and the method returns an empty list.
	 */
	private List<LogEmailBean> buscaLogEmail(String codigoFilial, String codigoPaciente) {
		List<LogEmailBean> logEmail = Collections.emptyList();
		try {
			logEmail = logEmailService.getByPacCodigo(codigoFilial, codigoPaciente);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			return logEmail;
		}
	}

	@Override
	public void carregarLogComReq(String codigoFilial, String codigoPaciente, String requisicao) {
		removeAll();
		List<LogEmailBean> logEmail = buscaLogEmailReq(codigoFilial, codigoPaciente, requisicao);
		// Only this path updates the count; carregarLog leaves whatever value it held before.
		this.setQntdDeLogsEmail(logEmail.size());

		definePropriedadesLocais(this.getQntdDeLogsEmail());

		GridBagConstraints c = new GridBagConstraints();

		for (LogEmailBean log : logEmail) {
			if (logEmail.indexOf(log) == logEmail.size() - 1) {
				montaUltimoLog(c, log);
			} else {
				montaLog(c, log);
			}
		}
	}

	private List<LogEmailBean> buscaLogEmailReq(String codigoFilial, String codigoPaciente, String codigoRequisicao) {
		List<LogEmailBean> logEmail = Collections.emptyList();
		try {
			logEmail = logEmailService.getByPacReqCodigo(codigoFilial, codigoPaciente, codigoRequisicao);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			return logEmail;
		}
	}

	public int getQntdDeLogsEmail() {
		return qntdDeLogsEmail;
	}

	public void setQntdDeLogsEmail(int qntdDeLogsEmail) {
		this.qntdDeLogsEmail = qntdDeLogsEmail;
	}

}
