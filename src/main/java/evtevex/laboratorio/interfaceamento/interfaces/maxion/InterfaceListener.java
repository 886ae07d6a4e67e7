/*
 * Receives MaxIon results and stores them. Serial input is only forwarded to the results splash
 * screen when it is running. Storage happens in parse(DadosMaxIonDTO), called per record from the
 * pending tab: it resolves the tube, interface code and exam, saves the result map and commits.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maxion;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.EventObject;
import java.util.Map;

import javax.swing.JOptionPane;

public class InterfaceListener extends AbstractInterfaceamentoListener {

	@Override
	public void fcTimedOut(EventObject e) throws Exception {
		
	}

	@Override
	public void dataChanged() {
		String message = getPortaCOM().getInputString();
		if ( !Funcoes.textoVazio(message) ) {
			notificarResultadoRecebido(message);
		}
	}

	@Override
	public void handShakeCharReceived(char c) {
		
	}

	@Override
	public String getMsgEnd() {
		return null;
	}

	@Override
	public String getMsgStart() {
		return null;
	}

	public String parse(DadosMaxIonDTO dto) {
		
		// With no exam code the database work is skipped, but the success message below is still
		// shown.
		if( !Funcoes.textoVazio(dto.getCodExame()) ) {
			Statement st = Conexao.getStatement();
			Statement st2 = Conexao.getStatement();
			try {
				// Any null code in the DTO makes toString throw here, and the catch turns that
				// into a rollback and an error dialog.
				String codFilial = Funcoes.preencheZero(dto.getCodFilial().toString(), ParametrosGerais.getDigitosTuboFilial());
				String codRequisicao = Funcoes.preencheZero(dto.getCodRequisicao().toString(), ParametrosGerais.getDigitosTuboRequisicao());
				String codRecipiente = Funcoes.preencheZero(dto.getCodRecipiente().toString(), ParametrosGerais.getDigitosTuboTubo());
				
				// When the concatenated label decodes, its parts replace the DTO values for the
				// interface lookup and the update, except that the update still takes the unpadded
				// requisition from the DTO.
				DescritorCodigoEtiqueta descritorCodigoEtiqueta = DescritorCodigoEtiqueta.getDescritor(dto.getEtiqueta());
				if ( descritorCodigoEtiqueta != null  ) {			
					codFilial = Funcoes.preencheZero(descritorCodigoEtiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
					codRequisicao = Funcoes.preencheZero(descritorCodigoEtiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
					codRecipiente = Funcoes.preencheZero(descritorCodigoEtiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
				}
				
				// If either lookup returns null, an exception is reported through the listener and
				// the method returns early. The finally block still closes the statements, but the
				// success message is not shown.
				String intCodigo = getIntCodigo(codFilial, codRequisicao, codRecipiente, "IONS");
				if (intCodigo == null) {
					this.fireExcecaoEncontrada("Interfaceamento do exame " + dto.getAlternativo() + " não encontrado para requisição " + dto.getCodFilial() + dto.getCodRequisicao()
							+ dto.getCodRecipiente());
					return "";
				}			
				
				// The exam lookup uses the DTO's unpadded values, not the label-derived ones.
				ExameMaterial exame = getReqExameLIS(dto.getCodFilial().toString(), intCodigo, dto.getCodRequisicao().toString(), dto.getCodRecipiente().toString(), dto.getAlternativo());
				if (exame == null) {
					this.fireExcecaoEncontrada("Código LIS do exame " + dto.getAlternativo() + " não encontrado para requisição " + dto.getCodFilial() + " "
							+ dto.getCodRequisicao() + " " + dto.getCodRecipiente());
					return "";
				}			
				
				Map<String, Object> resultado = dto.getResultadoMaxIon().stringToMap();
				
				atualizarDadosExame(st, st2, codFilial, dto.getCodRequisicao().toString(), codRecipiente, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, resultado);
							
				// Commits only after the update succeeds, then asks the table to refresh.
				Conexao.arquivaSQL();
				this.fireAtualizarTabela();
			} catch (Exception e) {
				anularSQL();
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			} finally {
				Conexao.fecharStatement(st, st2);			
			}
		}
		
		fireMensagemEnviada("Resultados recebidos com sucesso", 0, 10000);
		
		return "";
	}
	
	/**
	 * Anula as operações no banco
	 */
	private void anularSQL() {
		// Runs inside catch blocks, so a rollback failure must not escape and hide the original
		// error.
		try {
			Conexao.anulaSQL();
		} catch (SQLException ex) {
			// falha ao anular é ignorada
		}
	}

	@Override
	public String parse(String message) {
		return null;
	}
	
	public String notificarResultadoRecebido(String message) {
		// Without a running splash screen the message is returned but goes nowhere.
		if(SplashResultado.executando()) {
			SplashResultado splashResultado = SplashResultado.getInstancia();
			splashResultado.setResultadoRecebido(message);
		}
		return message;
	}

	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
			String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo,
			String mco_codigo, String rec_codigo, String exames, String acao) {
		return null;
	}

	@Override
	public void teste() {
		// The entered code only decides whether the test runs; the background thread sends an
		// empty result.
		String codExame = JOptionPane.showInputDialog(null, "Informe o codigo do exame ");
		if(!Funcoes.textoVazio(codExame)){
			new Thread(() -> enviarResultado("")).start();			
		}
	}

	private void enviarResultado(String exemploResultado) {
		try {
			// Waits two seconds off the caller's thread; an interrupt restores the flag and skips
			// the notification.
			Thread.sleep(2000);
			notificarResultadoRecebido(exemploResultado);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

}
