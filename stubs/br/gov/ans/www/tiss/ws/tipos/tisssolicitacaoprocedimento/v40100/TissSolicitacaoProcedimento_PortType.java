// Stand-in: porta (Axis WSDL2Java) do serviço tissSolicitacaoProcedimento dos esquemas TISS 4.01.00 da ANS; sem WSDL nem jar publicado.
package br.gov.ans.www.tiss.ws.tipos.tisssolicitacaoprocedimento.v40100;

import java.rmi.RemoteException;

import br.gov.ans.www.padroes.tiss.schemas.AutorizacaoProcedimentoWS;
import br.gov.ans.www.padroes.tiss.schemas.SolicitacaoProcedimentoWS;

public interface TissSolicitacaoProcedimento_PortType extends java.rmi.Remote {

	AutorizacaoProcedimentoWS tissSolicitacaoProcedimento_Operation(SolicitacaoProcedimentoWS solicitacaoProcedimentoWS)
			throws RemoteException;
}
