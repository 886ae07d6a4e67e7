// Stand-in: porta (Axis WSDL2Java) do serviço tissSolicitacaoProcedimento dos esquemas TISS 4.01.00 da ANS (cópia usada com Ituverava); sem WSDL nem jar publicado.
package br.gov.ans.www.tiss.ws.tipos.tisssolicitacaoprocedimento.ituverava.v40100;

import java.rmi.RemoteException;

import br.gov.ans.www.padroes.tiss.schemas.ituverava.AutorizacaoProcedimentoWS;
import br.gov.ans.www.padroes.tiss.schemas.ituverava.SolicitacaoProcedimentoWS;

public interface TissSolicitacaoProcedimento_PortType extends java.rmi.Remote {

	AutorizacaoProcedimentoWS tissSolicitacaoProcedimento_Operation(SolicitacaoProcedimentoWS solicitacaoProcedimentoWS)
			throws RemoteException;
}
