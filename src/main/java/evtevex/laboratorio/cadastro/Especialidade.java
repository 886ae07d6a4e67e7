package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * <p>Title: cadastro de especialidades medicas.</p>
 * <p>Description: classe para cadastro de especialidades medicas.</p>
 *
 */
public class Especialidade extends FrmCadPadrao {

   //componentes do formulario
   private JLabel labelCodigo;
   private TTextField txtCodigo;
   private TTextField txtDescricao;
   private JLabel labelDescricao;
	private String retornoParaPesquisa = "";

   //método inicializador
   public Especialidade() {
      try {
         jbInit();
      }
      catch(Exception ex) {
         ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Especialidade");
      }
      // Applied even when jbInit threw, so uppercase is set on whatever components were created.
      Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
   }

   //método inicializador do layout
   public void jbInit() throws Exception {
	   //definindo o nome do formulário
      this.setName("Especialidade");

      //instânciando os componentes
      labelCodigo = new JLabel();
      txtCodigo = new TTextField(5);txtCodigo.setName("txtCodigo");
      txtDescricao = new TTextField(80);txtDescricao.setName("txtDescricao");
      labelDescricao = new JLabel();

      //definindo imagem da barra de botoes
      setLabelDescricao("Cadastro de especialidades médicas");
      setLabelFormulario("Cadastro de especialidades");
      setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_especialidades.jpg"));

      labelCodigo.setDisplayedMnemonic('D');
      labelCodigo.setLabelFor(txtCodigo);
      labelCodigo.setText("Código:");
      labelCodigo.setBounds(new Rectangle(7, 9, 55, 14));
      txtCodigo.setText("");
      txtCodigo.setBounds(new Rectangle(72, 7, 69, 20));
      txtDescricao.setBounds(new Rectangle(72, 28, 400, 20));
      txtDescricao.setText("");
      labelDescricao.setBounds(new Rectangle(7, 30, 63, 14));
      labelDescricao.setText("Descrição:");
      labelDescricao.setLabelFor(txtDescricao);
      labelDescricao.setDisplayedMnemonic('R');

      // This runs before the listener is attached, so the fields start in whatever status the form
      // already has.
      this.controlaCampos();
      //adicionando componentes
      painelCentral.add(labelCodigo, null);
      painelCentral.add(labelDescricao, null);
      painelCentral.add(txtCodigo, null);
      painelCentral.add(txtDescricao, null);

      //verificando a existencia de registros, caso haja, sera exibido
      txtCodigo.addFocusListener(new FocusAdapter() {
         public void focusLost(FocusEvent e) {
            //verificando se o campo não está vazio...
            if (txtCodigo.getText().trim().length() > 0) {
               //verificando se o conteúdo do campo código é numérico
               if (Funcoes.isNumeric(txtCodigo.getText().trim())) {
                  Statement st = Conexao.getStatement();
                  try {
                     if (st != null) {
                        //montando a query de pesquisa
                        StringBuffer buf = new StringBuffer("select esp_codigo, esp_descricao from especialidades where fil_codigo = ");
                        buf.append(Variaveis.filialPadrao);
                        buf.append(" and esp_codigo = ");
                        // This is reached only when the trimmed text is non-empty and numeric, and
                        // the text is appended as typed.
                        buf.append(txtCodigo.getText());
                        //executando a query de pesquisa
                        ResultSet rs = Conexao.executeQuery(st, buf.toString());
                        //carregando o resultado encontrado nos componentes
                        if (rs.next()) {
                        	// The description is loaded here, when focus leaves the code field,
                        	// not in pesquisar. Locking the code afterwards keeps the loaded
                        	// record fixed.
                        	txtDescricao.setText(rs.getString("esp_descricao"));
                           txtCodigo.setEnabled(false);
                        }
                        else {
                           // An unknown code drops the form back to status 1 and disables both
                           // fields.
                           Funcoes.mensagem(Especialidade.this, "Código não localizado, edição não permitida", Funcoes.MENSAGEM_INFORMACAO);
									setStatus(1);
									controlaCampos();
                        }
                     }//fim do IF caso tenha sido possivel pegar um statement para executar a query
                     if ( st != null ) {
								st.close();
						  }
                  }//fim do try
                  catch(SQLException sqlex) {
							ErrorLogger.mostraMensagem(Especialidade.this, sqlex.getMessage(), sqlex.getStackTrace(), "Especialidade");
                  }//fim do catch
               }//fim do IF testando se o campo código é numérico
            }//fim do IF testando se o campo não está vazio
         }//fim do método focusLost
      }//fim do focusListener
      );//fim do addFocusListener

   }//fim do método inicializador
	
	public void defineAcessos() {
		long moduloAcesso = getModuloAcesso();
		setModuloAcesso(moduloAcesso);
		
		setModuloInsere(Long.parseLong("0101500101"));
		setModuloEdita(Long.parseLong("0101500102"));
		setModuloApaga(Long.parseLong("0101500103"));
	}

   //método para pesquisar um registro na tabela
   private boolean pesquisar() {
      Hashtable resultado = Pesquisas.especialidade(this.getTopLevelAncestor(), false);
      boolean retorno = resultado != null;
      if (retorno)
			txtCodigo.setText(resultado.get("esp_codigo").toString());
      // Focus is requested even when the search was cancelled.
      txtCodigo.requestFocus();
      return retorno;
   }

   // sobrescrevendo método cancelar
   public void cancelar() {
      if ( Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION ) {
         limparCampos();
			setStatus(1);
         controlaCampos();
      }
   }

   //sobrescrevendo método editar
   public void editar() {
      limparCampos();
      if ( this.pesquisar() ) {
			// Status 3 enables txtCodigo, which the focus lookup needs in order to load the
			// description.
			setStatus(3);
         controlaCampos();
         txtCodigo.grabFocus();
      }
   }

   //sobrescrevendo método excluir
   public void excluir() {
      limparCampos();
      if ( this.pesquisar() ) {
         if ( Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION ) {
				// The status is reset before the delete runs, so the fields are already locked
				// whether or not it succeeds.
				setStatus(1);
				controlaCampos();
				try {
               Statement statement = Conexao.getStatement();
					if (statement != null) {
						// DELETE is used for the delete. salvar uses INSERT for a new record and UPDATE for
						// an edit.
						SalvaDados salvar = new SalvaDados("especialidades", SalvaDados.DELETE);
						salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
						salvar.adicionaCampo("esp_codigo", 2, false, true, txtCodigo.getText());
						DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaEspecialidade());
						Conexao.arquivaSQL();
					}
				} catch (Exception ex) {
					try {
				    	// anulaSQL runs on any failure. Any exception it raises, including one
				    	// from the message display, is discarded.
				    	Conexao.anulaSQL();
		            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Especialidade");
               } catch (Exception e) {
               }
            }
         }
      }
      limparCampos();
   }

   public void fechar() {
      // The form closes without asking only in status 1. In any other status the user must
      // confirm.
      if ( getStatus() == 1 || Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION ) {
         this.setVisible(false);
      }
   }

   //método para inclusão de um novo registro na tabela
   public void novo() {
      limparCampos();
		setStatus(2);
      controlaCampos();
      txtDescricao.grabFocus();
   }

   //método para salvar os dados na base de dados
   public void salvar() {
      if ( validaCampos() ) {
         Statement statement = Conexao.getStatement();
         if (statement != null) {
            try {
               SalvaDados salvar = new SalvaDados("especialidades", getStatus()==2?SalvaDados.INSERT:SalvaDados.UPDATE);
               salvar.setAdicionarAspasSimplesString(false);
               String codigo = txtCodigo.getText();
               if ( getStatus() == 2 )
                  codigo = DBUtil.getSequencia(statement, "especialidades", true);
               salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
               salvar.adicionaCampo("esp_codigo", 2, false, true, codigo );
               salvar.adicionaCampo("esp_descricao", 0, true, false, txtDescricao.getTextDBEscape());
               // Integer.parseInt needs a numeric code. validaCampos checks this in status 3, and
               // in status 2 the code comes from the sequence.
               DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaEspecialidade(), "especialidades", Integer.parseInt(codigo));
					// This is set before arquivaSQL, so it holds the code even if that call
					// throws.
					retornoParaPesquisa = codigo;
					Conexao.arquivaSQL();
            }
            catch(Exception ex){
            	try {
				    	Conexao.anulaSQL();
                  ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Especialidade");
               } catch (Exception e) {
               }
            }

            // The reset runs after both success and failure, so a failed save also clears the
            // typed data.
            limparCampos();
				setStatus(1);
				controlaCampos();
         }//fim do IF para testar se foi uma conexão criada
      }//fim do IF para validar os campos
   }//fim do método salvar

   //método para habilitar/desabilitar os campos
   private void controlaCampos() {
      txtCodigo.setEnabled(getStatus() == 3);
      txtDescricao.setEnabled(getStatus() == 3 || getStatus() == 2);
   }

   //método para limpar os dados dos campos dos formulário
   private void limparCampos() {
      txtCodigo.setText("");
      txtDescricao.setText("");
   }

   public boolean validaCampos() {
		// The code is validated only in status 3, because in status 2 it is generated on save.
		if ( getStatus() == 3 ) {
         if (txtCodigo.getText().trim().length() == 0) {
            Funcoes.mensagem(this,"Campo código não informado", Funcoes.MENSAGEM_ERRO);
            txtCodigo.grabFocus();
            return false;
         }
         else if (txtCodigo.getText().trim().length() > 0) {
            if (Funcoes.isNumeric(txtCodigo.getText()) == false) {
               Funcoes.mensagem(this,"Campo código com valor incorreto", Funcoes.MENSAGEM_ERRO);
               txtCodigo.selectAll();
               txtCodigo.grabFocus();
               return false;
            }
         }
      }//fim do if de validação do campo Código

      //validando o campo Descrição
      if (txtDescricao.getText().trim().length() == 0) {
         Funcoes.mensagem(this,"Campo descrição não informado", Funcoes.MENSAGEM_ERRO);
         txtDescricao.selectAll();
         txtDescricao.grabFocus();
         return false;
      }//fim do if de validação do campo Descrição

      //se nao aconteceu alguma erros acima
      return true;
   }

	public static long getModuloAcesso() {
		return Long.parseLong("0101500100");
	}
	
	/**
	 * @return o codigo retornado na pesquisa
	 */
	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}

	/**
	 * @return o nome do campo retornado na pesquisa para ser usado no wizard
	 */
	public String getCampoRetornoParaPesquisa() {
		return "esp_codigo";
	}


}//fim do formulário Especialidade
