package evtevex.laboratorio.recepcao;
import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Pesquisas;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.informacao.InfoPerguntaExameRequisicao;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.impressao.Documento;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.laboratorio.recepcao.util.SolicitarDUM;
import evtevex.laboratorio.recepcao.util.SolicitarJejum;
import evtevex.laboratorio.recepcao.util.SolicitarPesoAltura;
import evtevex.laboratorio.recepcao.util.SolicitarTempoDiurese;
import evtevex.laboratorio.recepcao.util.SolicitarVolume;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTable;

public class ReceberMaterial extends FrmPadrao implements EstornoCaixaListener, CaixaListener {
	private JTable tableExame = new JTable();
	private ModeloGridTable modeloExame = new ModeloGridTable(new String[] { "Código", "Mat.", "Exame", "Coleta", "Entrega", "Sit" });

	private TTextField txtCodRequisicao = new TTextField(12, 1);
	private TTextField txtDataPrevista = new TTextField(10, 4);
	private TTextField txtHoraPrevista = new TTextField(5, 6);

	private JCheckBox checkAvisar = new JCheckBox("Avisar paciente");

	private JButton buttonPergunta = new JButton("Perguntas \u25BC");
	private JButton buttonNotificacao = new JButton("Notificação");

	private JMenuItem itemResponder = new JMenuItem("Responder");
	private JMenuItem itemVisualizar = new JMenuItem("Visualizar");

	private String tempoDum = "";
	private boolean dumNaoInformado = false;
	private boolean jejumNaoInformado = false;

	private String perguntaExame;

	private final long ACESSO_SOLICITAR_VOLUME_DIURESE = Long.parseLong("0200700135");
	private final long ACESSO_SOLICITAR_TEMPO_DIURESE = Long.parseLong("0200700134");

	private boolean isDataEntregaManual = false;

	private String reqPeso = "";
	private String reqAltura = "";
	private boolean obrigaPeso = false;
	private boolean obrigaAltura = false;

	private void imprimirAutorizacao(String perguntaInstrucao) throws SQLException {
    	Statement st = Conexao.getStatement();

    	StringBuilder buf = new StringBuilder();
    	buf.delete(0, buf.length());
    	buf.append("select lay_geral from layout where fil_codigo = ");
    	buf.append(getCodigoFilial());
    	buf.append(" and lay_codigo = ");
    	buf.append(ParametrosGerais.getLayCodigo());

    	ResultSet rsLayout = Conexao.executeQuery(st, buf.toString());

    	// A missing or blank layout for this branch and layout code shows a message, and nothing
    	// is printed.
    	if(rsLayout.next() && !Funcoes.textoVazio(rsLayout.getString("lay_geral"))) {
    		String layout = rsLayout.getString("lay_geral");

    		evtevex.laboratorio.impressao.Impressao impressao = new evtevex.laboratorio.impressao.Impressao(ParametrosLocais.getParametro("impressoraRelatorio"));

    		Documento doc = new Documento();
    		doc.setCabecalhoRodape(layout);
    		doc.setSempreReposicionarEntrePaginas(true);
    		doc.addResultados(null, new String[] {perguntaInstrucao});

    		impressao.imprimir(doc);

    		impressao = null;
    	} else {
    		Funcoes.mensagem(null, "Modelo não localizado ou não definido", 1);
    	}
    	st.close();
	}

	
	private String pedirJejum(String tempo) {
		String retorno = "";

		SolicitarJejum jejum;

		// The top-level ancestor is assumed to be either a Frame or a Dialog.
		if ( getTopLevelAncestor() instanceof java.awt.Frame ){
			jejum = new SolicitarJejum((java.awt.Frame) getTopLevelAncestor());
		} else {
			jejum = new SolicitarJejum((java.awt.Dialog) getTopLevelAncestor());
		}

		// Only a valid time interval is preloaded into the dialog.
		if (Funcoes.verificaIntervaloHora(tempo)) {
			jejum.setTempoJejum(tempo);
		}

		jejum.setVisible(true);
		retorno = jejum.getTempoJejum();
		jejumNaoInformado = jejum.isJejumNaoInformado();

		return retorno;
	}

	private String pedirTempoDiurese(String s, int linha) {
		// Without this access no time is requested and an empty text is returned.
		if (!Acesso.getAcesso(ACESSO_SOLICITAR_TEMPO_DIURESE)) {
			return "";
		}

		String tempoAtual = "";

		// An empty time means none was passed, so the value already in column 17 is offered
		// instead.
		if (Funcoes.textoVazio(s) && linha > -1) {
			tempoAtual = (modeloExame.getValueAt(linha, 17) != null) ? modeloExame.getValueAt(linha, 17).toString() : "";
		}

		// A time passed in with nothing stored yet is saved to column 17 without opening the
		// dialog. Column 10 is set to TRUE next to every stored value.
		if (Funcoes.textoVazio(tempoAtual) && !Funcoes.textoVazio(s)) {
			if (linha > -1) {
				modeloExame.setValueAt(s, linha, 17);
				modeloExame.setValueAt(Boolean.TRUE, linha, 10);
			}

			return s;
		}

		if (Funcoes.textoVazio(s) && !Funcoes.textoVazio(tempoAtual)) {
			s = tempoAtual;
		}

		String retorno = "";

		SolicitarTempoDiurese tempo;

		if ( getTopLevelAncestor() instanceof java.awt.Frame ) {
			tempo = new SolicitarTempoDiurese((java.awt.Frame) getTopLevelAncestor());
		} else {
			tempo = new SolicitarTempoDiurese((java.awt.Dialog) getTopLevelAncestor());
		}

		// Drops the seconds part of the time (HH:mm:ss -> HH:mm)
		if(s.length() > 5) s = s.substring(0, s.lastIndexOf(":"));
		// Only a valid interval is preloaded. Anything else opens the dialog blank.
		if (Funcoes.verificaIntervaloHora(s))
			tempo.setTempoDiurese(s);

		tempo.setVisible(true);

		retorno = tempo.getTempoDiurese();

		// A negative row means there is no grid row, so the answer is only returned.
		if(linha > -1) {
			modeloExame.setValueAt(retorno, linha, 17);
			modeloExame.setValueAt(Boolean.TRUE, linha, 10);
		}

		return retorno;
	}

	private String[] pedirPesoAltura(){
		String[] retorno = new String[2];

		SolicitarPesoAltura pesoAltura = SolicitarPesoAltura.novaInstancia(getTopLevelAncestor(), obrigaPeso, obrigaAltura);

		pesoAltura.setPeso(reqPeso);
		pesoAltura.setAltura(reqAltura);

		pesoAltura.setVisible(true);

		retorno[0] = pesoAltura.getPeso();
		retorno[1] = pesoAltura.getAltura();

		return retorno;
	}

	private double pedirVolume(double vol, int linha) {
		// Without this access no volume is requested and 0 is returned.
		if (!Acesso.getAcesso(ACESSO_SOLICITAR_VOLUME_DIURESE)) {
			return 0;
		}

		double retorno = 0;
		double volAtual = 0;

		// A volume of 0 means none was given, and column 18 is read instead. A volume passed in
		// with none stored is saved without asking.
		if (vol == 0 && linha > -1) {
			volAtual = modeloExame.getValueAt(linha, 18) != null ? Double.valueOf(modeloExame.getValueAt(linha, 18).toString()) : 0;
		}
		if (volAtual == 0 && vol > 0) {
			if (linha > -1) {
				modeloExame.setValueAt(vol, linha, 18);
				modeloExame.setValueAt(Boolean.TRUE, linha, 10);
			}
			return vol;
		}
		if (vol == 0 && volAtual > 0) {
			vol = volAtual;
		}

		SolicitarVolume volume;

		if ( getTopLevelAncestor() instanceof java.awt.Frame ) {
			volume = new SolicitarVolume((java.awt.Frame) getTopLevelAncestor());
		} else {
			volume = new SolicitarVolume((java.awt.Dialog) getTopLevelAncestor());
		}

		if (vol > 0) {
			volume.setVolume(vol);
		}

		volume.setVisible(true);

		retorno = volume.getVolume();

		if(linha > -1) {
			modeloExame.setValueAt(retorno, linha, 18);
			modeloExame.setValueAt(Boolean.TRUE, linha, 10);
		}

		return retorno;
	}

	private String pedirDum() {
		String retorno = "";

		SolicitarDUM dum;

		if ( getTopLevelAncestor() instanceof java.awt.Frame ) {
			dum = new SolicitarDUM((java.awt.Frame) getTopLevelAncestor());
		} else {
			dum = new SolicitarDUM((java.awt.Dialog) getTopLevelAncestor());
		}

		// The previous DUM is preloaded only when the dialog does not start as "not informed". The
		// answer is empty when DUM is marked as not informed.
		if (!dum.isDUMNaoInformado())
			dum.setTempoDUM(tempoDum);

		dum.setVisible(true);
		if (!dum.isDUMNaoInformado()) {
			retorno = dum.getTempoDUM();
		}
		dumNaoInformado = dum.isDUMNaoInformado();

		return retorno;
	}

	private void habilitaResposta(String pergunta, DadosExames dados) {
		itemVisualizar.setVisible(!Funcoes.textoVazio(dados.getRespostaPergunta()));

		// A pending question starts the attention timer. With none, the timer stops and the button
		// goes back to black.
		if (!Funcoes.textoVazio(pergunta)) {
			chamaAtencaoPerguntas.start();
		} else {
			buttonPergunta.setForeground(Color.black);
			chamaAtencaoPerguntas.stop();
		}

		itemResponder.setVisible(!Funcoes.textoVazio(pergunta));
		buttonPergunta.setEnabled(!Funcoes.textoVazio(pergunta));
	}

	private void habilitaNotificacao(String notificacao) {
		buttonNotificacao.setVisible(!Funcoes.textoVazio(notificacao));
	}

	private void mostraPerguntas(String perguntas, boolean visualizar, int linha) {
		InfoPerguntaExameRequisicao ipergunta =
			new InfoPerguntaExameRequisicao((javax.swing.JFrame) getTopLevelAncestor(), visualizar, "Perguntas");
		ipergunta.setExame((String) tableExame.getValueAt(linha, 0), (String) tableExame.getValueAt(linha, 2));

		try {
			// Viewing mode passes no requisition data. Answering mode loads the data for this
			// requisition, exam and material.
			ipergunta.setPerguntas(perguntas, (visualizar) ? null : RecepcaoUtil.preencheHashDados(getCodigoFilial(), txtCodRequisicao.getText(),
					tableExame.getValueAt(linha, 0).toString(),
					String.valueOf(((DadosMaterial) tableExame.getValueAt(linha, 1)).getCodigo())));
		} catch (SQLException ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ReceberMaterial (886)");
		}

		ipergunta.setVisible(true);

		if (!visualizar) {
			// Answers are stored only when Save was pressed. Column 25 is set to true and the exam
			// data in column 6 receives the answer.
			if (ipergunta.getSalvarPressionado()) {
				modeloExame.setValueAt(ipergunta.getPergunta(), linha, 9);
				modeloExame.setValueAt(new Boolean(true), linha, 10);
				
				modeloExame.setValueAt(true, linha, 25);
				
				DadosExames dados = (DadosExames) modeloExame.getValueAt(tableExame.getSelectedRow(), 6);
	
				((DadosExames) modeloExame.getValueAt(tableExame.getSelectedRow(), 6)).setRespostaPergunta(ipergunta.getPergunta());
	
				habilitaResposta(ipergunta.getPergunta(), dados);
			}
		}

		// Kept even when the dialog was cancelled or only viewed.
		perguntaExame = ipergunta.getPergunta();
	}

	private Date obterProximaDataEntrega(Date maiorEncontrada) {
		List<Date> datas = new ArrayList<Date>();

		for (int i=0; i<modeloExame.getRowCount(); i++) {
			Date maior = (Date) modeloExame.getValueAt(i, 4);
			String situacao = (String) modeloExame.getValueAt(i, 5);

			// Only non-"F" rows with a date count, and each date only once.
			if ((!situacao.equals("F")) && (!datas.contains(maior)) && maior != null) {
				datas.add(maior);
			}
		}

		if (!datas.isEmpty()) {
			Collections.sort(datas);
			Collections.reverse(datas);
			Date dataEncontrada = (Date) datas.get(0);

			// A manual date is kept when it is on or after the latest exam date. For example, a
			// manual 10/05 14:00 with exams at 08/05 and 09/05 returns 10/05 14:00.
			if ((maiorEncontrada != null && maiorEncontrada.compareTo(dataEncontrada) >= 0) && isDataEntregaManual) {
				return maiorEncontrada;
			} else if(!Funcoes.textoVazio(txtDataPrevista.getText())) {
				Date maiorPrevista = Funcoes.stringToDate("dd/MM/yyyy HH:mm", txtDataPrevista.getText() + " " + txtHoraPrevista.getText());

				return (maiorPrevista.compareTo(datas.get(0)) > 0 && isDataEntregaManual) ? maiorPrevista : datas.get(0);
			}
		}
		// With no dated rows, or no typed general date, the date passed in is returned unchanged.
		return maiorEncontrada;
	}

	private void verificaMaiorEntrega(boolean mostrarPergunta, boolean deveRecalcular) {
		Date maior = null;
		Date maiorPrevista = null;

		// A manual general date is left alone unless a recalculation is forced.
		if (isDataEntregaManual && !deveRecalcular) return;

		if (Funcoes.verificaData(txtDataPrevista.getText()) && Funcoes.verificaHora(txtHoraPrevista.getText())) {
			maiorPrevista = Funcoes.stringToDate("dd/MM/yyyy HH:mm", txtDataPrevista.getText() + " " + txtHoraPrevista.getText());
		}

		for (int i = 0; i < modeloExame.getRowCount(); i++) {
			// The first non-null delivery date read seeds the maximum, so leading rows with no
			// date are skipped.
			if (maior == null) {
				maior = (Date) modeloExame.getValueAt(i, 4);
			}

			String situacao = (String) modeloExame.getValueAt(i, 5);

			// Rows in situation "F" do not feed the maximum. Instead the general date is
			// recomputed from the other rows, but only while it is not manual.
			if (situacao.equals("F") && !isDataEntregaManual) {
				maiorPrevista = obterProximaDataEntrega(maiorPrevista);
			} else if(modeloExame.getValueAt(i, 4) != null && maior.compareTo((Date) modeloExame.getValueAt(i, 4)) < 0) {
				maior = (Date) modeloExame.getValueAt(i, 4);
			}
		}

		if (!checkAvisar.isSelected()) {
			if (maiorPrevista != null && maior == null) {
				maior = maiorPrevista;
			}

			if (maior != null) {
				boolean trocar = !isDataEntregaManual;

				// With the confirmation parameter off, the computed date always overwrites the
				// fields. Otherwise a manual date is kept unless the operator agrees to change it.
				if (!ParametrosLocais.isTrue("perguntarTrocaDataEntregaGeral")) {
					trocar = true;
				}

				// Asks only when the operator typed the general date or a question is requested,
				// that date is earlier than the latest exam date, and the local parameter asks for
				// confirmation. Answering anything but the first option leaves the typed date.
				if ((isDataEntregaManual || mostrarPergunta) && ((maiorPrevista != null && maiorPrevista.compareTo(maior) < 0) && ParametrosLocais.isTrue("perguntarTrocaDataEntregaGeral"))) {
					trocar = (Funcoes.mensagem(this, "A data de entrega dos exames ("+Funcoes.formataData("dd/MM/yyyy HH:mm",maior)+") " +
							"é maior que a data de entrega geral.\nDeseja alterar para a MAIOR data?", 4) == 0);
				} else if (!mostrarPergunta && maiorPrevista != null && maiorPrevista.compareTo(maior) > 0 && isDataEntregaManual) {
					maior = maiorPrevista;
				}

				if (trocar) {
					txtDataPrevista.setText(Funcoes.formataData(maior));
					txtHoraPrevista.setText(Funcoes.formataHora(maior, false));
				}
			} else {
				txtDataPrevista.setText("");
				txtHoraPrevista.setText("");
			}
		}

		// When every exam is "F" the general date is cleared and goes back to automatic.
		if (todosExamesFaltaMaterial()) {
			txtDataPrevista.clear();
			txtHoraPrevista.clear();
			isDataEntregaManual = false;
		}

		txtDataPrevista.setEnabled(!checkAvisar.isSelected());
		txtHoraPrevista.setEnabled(!checkAvisar.isSelected());

		// Only a forced recalculation saves the requisition.
		if (deveRecalcular) {
			gravaInformacaoRequisicao();
		}
	}

	
	private boolean todosExamesFaltaMaterial() {
		int count = 0;

		for (int i = 0; i < modeloExame.getRowCount(); i++) {
			if (modeloExame.getValueAt(i, 5) != null &&
					modeloExame.getValueAt(i, 5).toString().equals("F"))
				count++;
		}

		// An empty table is not "all missing material".
		return (count == modeloExame.getRowCount() && count>0);
	}

	private boolean buscaRequisicao() {
		ScreenUtil.requisitarFoco(txtCodRequisicao);

		Hashtable resultado = Pesquisas.requisicao(getTopLevelAncestor(), getCodigoFilial(), false, Acesso.getAcesso(Long.parseLong("0200700130")), Acesso.getAcesso(Long.parseLong("0200500179")));
		// A cancelled search returns null, and the requisition field is then left unchanged.
		boolean retorno = resultado != null;

		if (retorno) {
			txtCodRequisicao.setText(resultado.get("req_codigo").toString());
		}

		return retorno;
	}
}
