<%@ page contentType="text/html; charset=UTF-8" import="no.prinetix.engine.QueryResult, no.prinetix.engine.QueryResultList" %>
<%
	String term = (String) session.getAttribute("SEARCH_TERM");
	String algorithm = (String) session.getAttribute("SEARCH_ALGORITHM");
	QueryResultList results = (QueryResultList) session.getAttribute("SEARCH_RESULT_COLLECTION_LIST");
	if (term == null) term = "";
	term = term.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
%>
<html>
<head><title>OMIM search</title></head>
<body>
<h1>OMIM search</h1>
<form method="post" action="Search">
	<input type="text" name="txtTerm" value="<%= term %>">
	<select name="algorithm">
		<option value="kmeans">k-means</option>
		<option value="twostep"<%= "twostep".equals(algorithm) ? " selected" : "" %>>two-step k-means</option>
	</select>
	<input type="submit" value="Search">
</form>
<% if (results != null && results.getNumberOfRetrievedDocs() == 0) { %>
<p>No document was found.</p>
<% } else if (results != null) { %>
<p>Cluster <%= results.getClusterID() %></p>
<table>
	<tr><th>Document</th><th>Similarity</th></tr>
<% for (QueryResult result : results.getResultCol()) { %>
	<tr><td><a href="OMIMCollection?docID=<%= result.getID() %>.txt"><%= result.getID() %></a></td><td><%= result.getSimToQuery() %></td></tr>
<% } %>
</table>
<% } %>
</body>
</html>
