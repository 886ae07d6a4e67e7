package evtevex.laboratorio.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.model.bean.cadastro.exame.LayoutBean;
import evtevex.model.bean.configuracao.UsuarioBean;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;
import evtevex.relatorio.Gerador;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.exame.LayoutService;
import evtevex.service.configuracao.UsuarioService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.Statement;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.border.TitledBorder;

/**
 * The grid keeps the fixed columns first and one column per convênio after them, so convênio
 * column c is read from colunasConvenios[c - QTDE_COLUNAS_FIXAS].
 */
public class Orcamento extends FrmPadrao implements ActionListener {	
	//Adicionar +1 para todas coluna que não seja convênio!
	public static int QTDE_COLUNAS_FIXAS = ParametrosGerais.getPrecoMetodologia() ? 6 : 5;
	private ModeloGridTable modelo = ParametrosGerais.getPrecoMetodologia() 
		? new ModeloGridTable( new String[] {"#","Código","Exame","Material","Metodologia"}) :  new ModeloGridTable( new String[] {"#","Código","Exame","Material"});
	private JLabel labelCodigo = ComponenteFactory.novoJLabel("",null,new TitledBorder(""));
	private TTextField textFormaPagamento = new TTextField(5,1);
	private JLabel labelDescFormaPagamento = new JLabel("");
	private DadosConvenios[] colunasConvenios = null;
	private boolean orcamentoAprovadoAux = false;
	
	private void imprimirProposta(boolean usarPadrao, ItemMenuImpressao item){
		if (!validaCampos(true)) return ;
		UsuarioBean usuarioLogado = null;
		try{
			usuarioLogado = (UsuarioBean) new UsuarioService().get(Variaveis.login);
		}catch(Exception e){
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar os dados do usuário logado.\n" + e.getMessage(), e.getStackTrace());
			return ;
		}
		// Default column when the chooser is confirmed with no selection.
		int posicaoConvenio = QTDE_COLUNAS_FIXAS+1;
		boolean ok = true;
		// The chooser opens only when there is more than one column past the fixed ones. With 5
		// fixed columns, picking position 1 reads column 6. Otherwise the single convênio column
		// at QTDE_COLUNAS_FIXAS is used.
		if (modelo != null && modelo.getColumnCount() > QTDE_COLUNAS_FIXAS+1){
			NovoEscolheConvenio ec = new NovoEscolheConvenio((JFrame) this.getTopLevelAncestor(), "Selecionando convênio");
			ec.setConvenios(colunasConvenios);
			ec.setTipo(2);
			ec.setVisible(true);
			ok = ec.getOK();
			if (ok && ec.getPosicaoSelecionada() > -1) posicaoConvenio = ec.getPosicaoSelecionada()+QTDE_COLUNAS_FIXAS;
		}else{
			posicaoConvenio = QTDE_COLUNAS_FIXAS;
		}
		// Cancelling the chooser aborts printing.
		if (!ok) return ;
		try{
			//Dando alteração em um orçamento, deverá confirmar alterações. Se o orçamento já estiver aprovado esta rotina deve ser ignorada
			if (!orcamentoAprovadoAux){
				// Unsaved changes are saved first, and if saving fails nothing is printed. An
				// approved orçamento is printed as it stands.
				if (!salvar(true, true, false, false, false)) return; 
			}
			FilialBean filial = (FilialBean) new evtevex.service.cadastro.FilialService().get( Variaveis.filialPadrao);
			LayoutBean layout = (LayoutBean) new LayoutService().get(Variaveis.filialPadrao,
					usarPadrao ? String.valueOf(ParametrosGerais.getLayCodigo()) : String.valueOf(item.getLayoutVO().getCodigo()));
			int pos = pesquisaPosicaoLinha("Desconto");
			RetornoDesconto desconto = new RetornoDesconto(7);
			// Without a Desconto or Acréscimo row, the default objects built above are passed on.
			if (pos > -1) desconto = (RetornoDesconto) modelo.getValueAt(pos, posicaoConvenio);
			pos = pesquisaPosicaoLinha("Acréscimo");
			RetornoAcrescimo acrescimo = new RetornoAcrescimo();
			if (pos > -1) acrescimo = (RetornoAcrescimo) modelo.getValueAt(pos, posicaoConvenio);
			// pos now holds the Total row and is passed to geraModeloProposta.
			pos = pesquisaPosicaoLinha("Total");
			DadosConvenios convenio = colunasConvenios[posicaoConvenio-QTDE_COLUNAS_FIXAS];
			if ( layout == null || ( layout != null && Funcoes.textoVazio( layout.getProposta() ) ) ){
				Funcoes.mensagem(this, "Modelo de proposta não definido.", JOptionPane.INFORMATION_MESSAGE);
				return ;
			}
			FormaPagamentoVO formaPagamentoVO = null;
			// The payment method goes to the proposal only when the field holds a number.
			// Otherwise null is passed.
			if ( !Funcoes.textoVazio(textFormaPagamento) && Funcoes.isNumeric(textFormaPagamento.getText()) ){
				formaPagamentoVO = new FormaPagamentoVO();
				formaPagamentoVO.setCodigo( Integer.parseInt( textFormaPagamento.getText() ) );
				formaPagamentoVO.setDescricao( labelDescFormaPagamento.getText() );
			}
			ModeloGridTable modeloImpressao = geraModeloProposta( pos, convenio, desconto, acrescimo, filial, usuarioLogado, layout, formaPagamentoVO, posicaoConvenio);
			if (modelo != null){
				String xml = layout.getProposta();
				Gerador gerador = new Gerador(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
				gerador.setPreVisualizar(true);
				gerador.executar(xml, modeloImpressao);
			}
		}catch(Exception e){
			ErrorLogger.mostraMensagem(this, "Não foi possível imprimir proposta.\n" + e.getMessage(), e.getStackTrace());			
		}
	}
	
	/*
	 * Retorna a quantidade de vezes que a tabela de orçamento sofreu alterações
	 */
	private int getQtdeAlteracoesOrcamento(){
		// With no code there are no log rows, so the database is not queried.
		if ( Funcoes.textoVazio( labelCodigo.getText() ) ) return 0;
		int qt = 0;
		StringBuilder buf = new StringBuilder();
		buf.append( "select count(*) as qtde from orcamentolog " );
		buf.append( " where fil_codigo = " ).append( Variaveis.filialPadrao );
		buf.append( "   and orc_codigo = " ).append( labelCodigo.getText() );
		Statement st = Conexao.getStatement();
		try{
		    ResultSet rs = Conexao.executeQuery(st, buf.toString());
	    	// qt stays 0 when the query fails or returns no row.
	    	if ( rs.next() ) qt = rs.getInt("qtde");
	    	rs.close();
		}catch(Exception e){
			ErrorLogger.mostraMensagem(this, "Não foi possível obter informações de log do orçamento.\n" + e.getMessage(), e.getStackTrace());			
		} finally {
			Conexao.fecharStatement(st);
		}
		return qt;
	}
}
