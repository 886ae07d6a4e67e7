/*
 * Turns a requisition's exams into Save billing records and writes them as one semicolon-separated
 * file. buscaExamesRequisicao reads rows from SaveDao and wraps each in a Registro that carries a
 * DadosExamesSave, built from requisition, convention-configuration and exam columns. gerarArquivo
 * takes those Registros and maps each signing user to a Save code from the configuration XML. It
 * then either warns about unmapped users, or allocates a sequence number, records the batch in the
 * database and writes the file. Each Registro must carry the dadosExamesSave, fil_codigo,
 * req_codigo, exa_codigo and mco_codigo values set by the first method.
 */
package evtevex.laboratorio.util.faturamento.eletronico.save;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.tabela.Registro;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JFileChooser;

public class SaveService {

    /**
     * Produces one Registro per result row, in the order the query returns the rows.
     */
    public ArrayList<Registro> buscaExamesRequisicao( Integer codigoFilial, Integer codigoRequisicao, String filtroExames ) throws SQLException {

        SaveDao dao = new SaveDao();
        ResultSet rs = dao.buscaExamesRequisicao( codigoFilial, codigoRequisicao, filtroExames );

        ArrayList<Registro> listaExames = new ArrayList<>();

        while ( rs.next() ) {

            // The convention's con_faturaeletronica XML supplies the provider code for every exam
            // of that convention.
            String xml = rs.getString( "con_faturaeletronica" );
            String codigoPrestador = StringUtil.getValor( xml, "codigoPrestador" );
            StringUtil.getValor( xml, "usuariosSave" );

            rs.getString( "usr_codigo" );

            DadosExamesSave dadosExamesSave = new DadosExamesSave();
            DadosAdicionaisSave dadosAdicionaisSave = new DadosAdicionaisSave();
            dadosAdicionaisSave.setCentroCusto( rs.getString( "req_centrocustosave" ) );
            // setCodigo maps the stored letter to the enum and returns null for any other letter.
            dadosAdicionaisSave.setTipoAtendimento( TipoAtendimentoSave.setCodigo( rs.getString( "req_tipoatendimentosave" ) ) );
            dadosAdicionaisSave.setCodigoAtendimento( rs.getString( "req_codigoatendimentosave" ) );
            dadosExamesSave.setCodigoPrestador( codigoPrestador );
            dadosExamesSave.setDadosAdicionais( dadosAdicionaisSave );
            // Keeps only the digits of the price-table code; for example, 40.30.123-4 becomes
            // 40301234.
            dadosExamesSave.setCodigoTuss( StringUtil.removeCaracteresNaoNumericos( rs.getString( "dtp_codamb" ) ) );
            dadosExamesSave.setQuantidadeExames( 1 );
            // Concatenates branch, requisition and exam order with preencheZero widths of 2, 6 and
            // 2. For example, branch 1, requisition 4521 and order 3 give 01, 004521 and 03, which
            // join as 0100452103.
            String codigoSequencial = rs.getString( "fil_codigo" );
            codigoSequencial = Funcoes.preencheZero( codigoSequencial, 2 ); // codigoFilial
            codigoSequencial += Funcoes.preencheZero( rs.getString( "req_codigo" ), 6 ); // codigoRequisicao
            codigoSequencial += Funcoes.preencheZero( rs.getString( "exr_ordem" ), 2 ); // ordem do exame
            dadosExamesSave.setSequencialLis( codigoSequencial );
            Date dataSolicitacao = rs.getDate( "req_data" );
            Date horaSolicitacao = rs.getTimestamp( "req_hora" );
            // Date and time come from separate columns and are joined with a space into yyyy-MM-dd
            // HH:mm:ss.
            String dataHoraSolicitacao = Funcoes.formataData( "yyyy-MM-dd", dataSolicitacao );
            dataHoraSolicitacao += " " + Funcoes.formataData( "HH:mm:ss", horaSolicitacao );
            // The signing user (usr_codassina), not usr_codigo, is what gerarArquivo later maps to
            // a Save code.
            dadosExamesSave.setCodigoUsuario( rs.getString( "usr_codassina" ) );
            dadosExamesSave.setDataHoraSolicitacao( dataHoraSolicitacao );
            dadosExamesSave.setDataHoraRealizacao( Funcoes.formataData( "yyyy-MM-dd HH:mm:ss", rs.getTimestamp( "exr_dataassina" ) ) );

            Registro registro = new Registro( rs );
            // Key columns are set with typed getters; gerarArquivo reads fil_codigo, req_codigo,
            // exa_codigo and mco_codigo back from these entries.
            registro.setValor( "fil_codigo", rs.getInt( "fil_codigo" ) ); // filial do exame
            registro.setValor( "req_codigo", rs.getInt( "req_codigo" ) ); // requisição do exame
            registro.setValor( "exa_codigo", rs.getString( "exa_codigo" ) ); // exame
            registro.setValor( "mco_codigo", rs.getInt( "mco_codigo" ) ); // material do exame
            registro.setValor( "mco_abreviatura", rs.getString( "mco_abreviatura" ) ); // material do exame
            registro.setValor( "exa_descricao", rs.getString( "exa_descricao" ) ); // descrição do exame
            registro.setValor( "exr_situacao", rs.getString( "exr_situacao" ) ); // situação do exame
            registro.setValor( "dadosExamesSave", dadosExamesSave );

            listaExames.add( registro );

        }

        return listaExames;

    }

    /**
     * Builds the whole file text first while collecting users who have no Save code; nothing is
     * inserted or written unless every user maps. The owner is cast to Component for the messages.
     */
    public void gerarArquivo( Object owner, List<Registro> listaExames, String xmlConfiguracao ) throws IOException, Exception {

        SaveDao saveDao = new SaveDao();
        StringBuilder buf = new StringBuilder();
        List<String> usuarios = new ArrayList<String>();

        for ( Registro registro : listaExames ) {

            DadosExamesSave dadosExamesSave = (DadosExamesSave)registro.getValor( "dadosExamesSave" );

            // Ten fields per exam, each followed by a semicolon; records follow one another
            // without a line separator.
            buf.append( dadosExamesSave.getCodigoPrestador() ).append( ";" );
            // Writes the one-letter code (I, A, U or E), not the description.
            buf.append( dadosExamesSave.getDadosAdicionais().getTipoAtendimento().getTipoAtendimentoSave() ).append( ";" );
            buf.append( dadosExamesSave.getDadosAdicionais().getCodigoAtendimento() ).append( ";" );
            buf.append( dadosExamesSave.getDadosAdicionais().getCentroCusto() ).append( ";" );
            buf.append( dadosExamesSave.getDataHoraSolicitacao() ).append( ";" );
            buf.append( dadosExamesSave.getDataHoraRealizacao() ).append( ";" );
            String usuario = getCodigoUsuarioSave( dadosExamesSave.getCodigoUsuario(), xmlConfiguracao );
            // The empty code still goes into the buffer, but the user's code is recorded so that
            // the export is refused below.
            if ( Funcoes.textoVazio( usuario ) )
                usuarios.add( dadosExamesSave.getCodigoUsuario() );
            buf.append( usuario ).append( ";" );
            buf.append( dadosExamesSave.getCodigoTuss() ).append( ";" );
            buf.append( dadosExamesSave.getQuantidadeExames() ).append( ";" );
            buf.append( dadosExamesSave.getSequencialLis() ).append( ";" );

        }

        if ( usuarios.size() > 0 ) { // existem usuários que não possuem código Save cadastrado na integração

            String lista = "\n Usuários: ";

            // Builds a comma-separated list and skips codes already found in the text, so a
            // repeated user appears once.
            for ( int i = 0; i < usuarios.size(); i++ ) {

                if ( !lista.contains( usuarios.get( i ) ) ) {

                    if ( ( i > 0 ) && !( lista.contains( usuarios.get( i ) ) ) )
                        lista += ", ";

                    lista += usuarios.get( i );

                }

            }

            String msg = "O arquivo não pode ser gerado.";
            msg += "\nExistem resultados conferidos por profissionais não configurados na integração.";
            msg += lista;

            Funcoes.mensagem( (Component)owner, msg, Funcoes.MENSAGEM_AVISO );

        }
        else {

            // The number is drawn before the folder prompt, so cancelling the prompt still
            // consumes a sequence value.
            int codigoSequencial = saveDao.getSequencial();

            String path = StringUtil.getValor( xmlConfiguracao, "pastaLocal" );

            // Keeps asking until an existing directory is chosen; cancelling returns without
            // inserting or writing anything.
            while ( !Funcoes.diretorioExiste( path ) ) {

                JFileChooser file = ComponenteFactory.novoJFileChooser();
                file.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY);
                if ( file.showSaveDialog( Laboratorio.getInstancia() ) == JFileChooser.APPROVE_OPTION )
                    path = file.getSelectedFile().getAbsolutePath();
                else
                    return;

            }

            // The file name is today's yyMMdd followed by the sequence padded to 6 places; for
            // example, sequence 42 gives a name ending in 000042.csv.
            String arquivo = Funcoes.formataData( "yyMMdd", new Date() );

            String fatura = Funcoes.preencheZero( codigoSequencial, 6 );

            arquivo = path + File.separator + arquivo + fatura;

            if ( !arquivo.toLowerCase().endsWith( ".csv" ) ) {

                arquivo += ".csv";

                // Database rows are inserted before the file is written.
                saveDao.insereIntegracaoSave(Integer.parseInt( Variaveis.filialPadrao), codigoSequencial );

                for ( Registro registro : listaExames ) {

                    saveDao.insereIntegracaoSaveExameRequisicao(
                            registro.getInt( "fil_codigo" ),
                            Integer.parseInt( Variaveis.filialPadrao), codigoSequencial,
                            registro.getString( "exa_codigo" ),
                            registro.getInt( "mco_codigo" ),
                            registro.getInt( "req_codigo" )
                    );

                }

                StringUtil.escreverArquivoTexto( arquivo, buf.toString() );

                StringBuilder mensagem = new StringBuilder( "Arquivo criado com sucesso.\n" );
                mensagem.append( arquivo );

                Funcoes.mensagem( (Component)owner, mensagem.toString(), Funcoes.MENSAGEM_AVISO );

            }

        }

    }

    /**
     * Splits the listaUsuarios value on the tag name usuariosSave, so each piece holds one entry's
     * usuarioSave and codigoSave. The first piece whose usuarioSave equals the code, ignoring
     * case, supplies codigoSave. An empty result means no mapping.
     */
    private String getCodigoUsuarioSave( String codigoUsuario, String xmlConfiguracao ) {

        String usuarios = StringUtil.getValor( xmlConfiguracao, "listaUsuarios" );
        String[] listaUsuarios = usuarios.split( "usuariosSave" );

        for ( int i = 0; i < listaUsuarios.length; i++ ) {

            String usuarioSave = listaUsuarios[i];
            usuarioSave = StringUtil.getValor( usuarioSave, "usuarioSave" );

            if ( usuarioSave.equalsIgnoreCase( codigoUsuario ) ) {

                return StringUtil.getValor( listaUsuarios[i], "codigoSave" );

            }

        }

        return "";

    }

}
