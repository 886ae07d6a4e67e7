/*
 * Lists a patient's SMS log records in a single GridBagLayout column, each followed by a
 * separator. Each load clears the panel, fetches records from LogSMSService, sizes the panel from
 * the record count and adds rows through one GridBagConstraints shared across the loop, two grid
 * rows per record. The final record and separator get fixed sizes and a vertical weight that keeps
 * the list at the top. The count field is written only by the requisition load.
 */
package evtevex.laboratorio.recepcao.panel.log.sms;

import evtevex.laboratorio.recepcao.panel.log.PanelLog;
import evtevex.model.bean.exportadores.LogSMSBean;
import evtevex.service.exportadores.LogSMSService;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

public class PanelLogSms extends PanelLog {

	LogSMSService logSmsService = new LogSMSService();

	private int qntdDeLogsSms;
	/**
	 * Preferred panel width, 400 by default; the last record and its separator use a fixed 600.
	 */
	private final int width;

	public PanelLogSms() {
		this.width = 400;
	}

	public PanelLogSms(int width) {
		this.width = width;
	}

	@Override
	public void carregarLog(String codigoFilial, String codigoPaciente) {
		// Drops the previous rows so a reload shows only the new result.
		removeAll();
		List<LogSMSBean> logSms = buscaLogSms(codigoFilial, codigoPaciente);
		int qntdDeLogs = logSms.size();

		definirPropriedadesLocais(qntdDeLogs);

		GridBagConstraints c = new GridBagConstraints();

		for (LogSMSBean log : logSms) {
			if (logSms.indexOf(log) == logSms.size() - 1) {
				montaUltimoLog(c, log);
			} else {
				montaLog(c, log);
			}
		}
	}

	private void definirPropriedadesLocais(int qntdDeLogs) {
		// Each record is budgeted 150 pixels plus 15: two records give 315, an empty list gives
		// 15.
		int height = 150 * qntdDeLogs + 15;
		Dimension panelSmsDimension = new Dimension(this.width, height);
		this.setPreferredSize(panelSmsDimension);
		this.setLayout(new GridBagLayout());
	}

	private void montaLog(GridBagConstraints c, LogSMSBean log) {
		// gridy starts at RELATIVE (-1), so the first record lands on row 0, its separator on row
		// 1, the next record on row 2.
		c.gridy++;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		JPanel sms = new PanelRegistroLogSms(log);
		c.weightx = 1;
		this.add(sms, c);
		c.weightx = 0;
		c.gridy++;
		// getLinha builds a new separator on every call, as the same component cannot be added
		// twice.
		this.add(getLinha(this), c);
	}

	private void montaUltimoLog(GridBagConstraints c, LogSMSBean log) {
		c.gridy++;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		JPanel sms = new PanelRegistroLogSms(log);
		sms.setPreferredSize(new Dimension(600, 117));
		c.weightx = 1;
		this.add(sms, c);

		c.weightx = 0;
		// Only the final row gets weighty 1, so it takes the spare height and the records above
		// stay at the top.
		c.weighty = 1;
		c.gridy++;
		Component linha = getLinha(PanelLogSms.this);
		linha.setPreferredSize(new Dimension(600, 10));
		this.add(linha, c);
	}

	/**
	 * Errors from the service are printed and the method returns an empty list.
	 */
	private List<LogSMSBean> buscaLogSms(String codigoFilial, String codigoPaciente) {
		// Starts as null; the catch swaps in an empty list so carregarLog can call size() on the
		// result.
		List<LogSMSBean> logSms = null;
		try {
			logSms = logSmsService.getByPacCodigo(codigoFilial, codigoPaciente);
		} catch (Exception e) {
			e.printStackTrace();
			logSms = Collections.emptyList();
		} finally {
			return logSms;
		}
	}

	@Override
	public void carregarLogComReq(String codigoFilial, String codigoPaciente, String requisicao) {
		removeAll();
		List<LogSMSBean> logSms = buscaLogSmsReq(codigoFilial, codigoPaciente, requisicao);
		// Only this path updates the count; carregarLog leaves it untouched.
		this.setQntdDeLogsSms(logSms.size());

		definirPropriedadesLocais(this.getQntdDeLogsSms());

		GridBagConstraints c = new GridBagConstraints();

		for (LogSMSBean log : logSms) {
			if (logSms.indexOf(log) == logSms.size() - 1) {
				montaUltimoLog(c, log);
			} else {
				montaLog(c, log);
			}
		}
	}

	private List<LogSMSBean> buscaLogSmsReq(String codigoFilial, String codigoPaciente, String codigoRequisicao) {
		List<LogSMSBean> logSms = null;
		try {
			// Filtered by branch, patient and requisition codes; a failure takes the same
			// empty-list path as buscaLogSms.
			logSms = logSmsService.getByPacRecCodigo(codigoFilial, codigoPaciente, codigoRequisicao);
		} catch (Exception e) {
			e.printStackTrace();
			logSms = Collections.emptyList();
		} finally {
			return logSms;
		}
	}

	public int getQntdDeLogsSms() {
		return qntdDeLogsSms;
	}

	public void setQntdDeLogsSms(int qntdDeLogsSms) {
		this.qntdDeLogsSms = qntdDeLogsSms;
	}

}
