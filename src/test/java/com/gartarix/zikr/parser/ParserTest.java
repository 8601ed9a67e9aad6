/*
 * Hands parsers JSON replies written to temporary files and checks the fields each one reads. It
 * also checks the defaults for null or missing values, and the empty result for Status 0 or an
 * empty array. reply turns compact single-quoted JSON into a file URL; each parser is built with
 * that URL before Reader parses it. The last test runs a mismatched reply through Communicator and
 * expects only its failure callback.
 */
package com.gartarix.zikr.parser;

import com.gartarix.zikr.AppTest;
import com.gartarix.zikr.model.GetAllConversationList;
import com.gartarix.zikr.model.GetBlockUserModel;
import com.gartarix.zikr.model.GetMasterAbuseReport;
import com.gartarix.zikr.model.GetUserGroup;
import com.gartarix.zikr.servercomm.Communicator;
import com.gartarix.zikr.servercomm.ParserListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The parsers that no screen calls yet, each handed a reply of the shape it reads. */
public class ParserTest extends AppTest {

	/**
	 * TemporaryFolder gives each test a fresh folder, with the reply files in it, and deletes it
	 * afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The reply as a file: URL, which ReadStream opens like any other. */
	private String reply(String json) throws Exception {
		File f = folder.newFile();
		// Single quotes become double quotes so replies need no escaping in Java strings; a value
		// can therefore hold no apostrophe.
		Files.write(f.toPath(), json.replace('\'', '"').getBytes(UTF_8));
		return f.toURI().toURL().toString();
	}

	@Test
	public void conversationListAndSentMessage() throws Exception {
		List<GetAllConversationList> l = new GetAllConversationListParser(reply("[{'ConversationID':3,'UserID':2,"
				+ "'FirstName':'Bob','LastName':'Ray','PhotoPath':'b.jpg','Msg':'hi','UnreadCount':2,'ModCreateDate':null,"
				+ "'IsFriend':true,'ReceivedMessage':1,'Extra':{'a':[1]}},{'ConversationID':4,'Msg':'yo',"
				+ "'ModCreateDate':'2 min ago'}]"), app).Reader();
		assertEquals(2, l.size());
		GetAllConversationList c = l.get(0);
		// The brackets make an empty value visible: a null ModCreateDate reads as the empty
		// string, shown as []. The unknown Extra field doesn't stop the parse.
		assertEquals("3 2 Bob Ray b.jpg hi 2 [] true 1", c.ConversationID + " " + c.UserID + " " + c.FirstName + " "
				+ c.LastName + " " + c.PhotoPath + " " + c.Msg + " " + c.UnreadCount + " [" + c.ModCreateDate + "] "
				+ c.IsFriend + " " + c.ReceivedMessage);
		// The second element lacks most fields yet still parses.
		assertEquals("2 min ago", l.get(1).ModCreateDate);
		// An empty array gives an empty list.
		assertTrue(new GetAllConversationListParser(reply("[]"), app).Reader().isEmpty());

		c = new AddConversionMessage(reply("{'Status':1,'Response':{'ConversationID':5,'UserID':2,'FirstName':'Bob',"
				+ "'Msg':'hello','UnreadCount':0,'ModCreateDate':'now','IsFriend':true}}"), app).Reader().get(0);
		assertEquals("1 5 hello now", c.Status + " " + c.ConversationID + " " + c.Msg + " " + c.ModCreateDate);
		// With Status 0 the Response is not read: ConversationID stays 0 though the reply holds 5.
		c = new AddConversionMessage(reply("{'Status':0,'Response':{'ConversationID':5,'Msg':'hello'}}"), app).Reader().get(0);
		assertEquals(0, c.Status);
		assertEquals(0, c.ConversationID);
	}

	@Test
	public void groupListAndCreatedGroup() throws Exception {
		List<GetUserGroup> l = new GetUserGroupListParser(reply("{'Status':1,'Response':[{'ID':1,'GroupName':'Family',"
				+ "'UserID':5,'Status':null},{'ID':2,'GroupName':'Work','UserID':5,'Status':1,'Members':[3,4]}]}"), app).Reader();
		assertEquals(2, l.size());
		// A null Status reads as 0; Members is ignored.
		assertEquals("1 Family 5 0", l.get(0).ID + " " + l.get(0).GroupName + " " + l.get(0).UserID + " " + l.get(0).Status);
		assertEquals("2 Work 5 1", l.get(1).ID + " " + l.get(1).GroupName + " " + l.get(1).UserID + " " + l.get(1).Status);
		// Status 0 gives an empty list even with items in Response.
		assertTrue(new GetUserGroupListParser(reply("{'Status':0,'Response':[{'ID':1}]}"), app).Reader().isEmpty());

		// The created group's fields sit at the top level, not under Response.
		GetUserGroup g = new CreateGroupParser(reply("{'Status':1,'ID':9,'GroupName':'Friends','UserID':5}"), app).Reader().get(0);
		assertEquals("1 9 Friends 5", g.Status + " " + g.ID + " " + g.GroupName + " " + g.UserID);
		g = new CreateGroupParser(reply("{'Status':0,'GroupName':null,'UserID':null,'msg':'Name taken'}"), app).Reader().get(0);
		// A missing ID and a null UserID read as 0, and a null GroupName as the empty string; msg
		// is ignored.
		assertEquals("0 0 [] 0", g.Status + " " + g.ID + " [" + g.GroupName + "] " + g.UserID);
	}

	@Test
	public void blockedUsersAndDeactivateReasons() throws Exception {
		List<GetBlockUserModel> b = new GetBlockUserParser(reply("[{'ID':3,'FirstName':'Cid','LastName':'Moe','Email':"
				+ "'c@x.org','IsActive':true,'IsFriendRequestSent':false,'IsFriendRequestReceived':true,'IsFriend':false,"
				+ "'Type':2,'Gender':'M','DOB':null,'PhotoPath':'c.jpg','Phone':'123'},{'ID':4,'DOB':'1990-01-02'}]"), app).Reader();
		assertEquals(2, b.size());
		GetBlockUserModel u = b.get(0);
		// A null DOB reads as the empty string.
		assertEquals("3 Cid Moe c@x.org M c.jpg 2 [] true false true false", u.ID + " " + u.FirstName + " " + u.LastName
				+ " " + u.Email + " " + u.Gender + " " + u.PhotoPath + " " + u.Type + " [" + u.DOB + "] " + u.IsActive + " "
				+ u.IsFriendRequestSent + " " + u.IsFriendRequestReceived + " " + u.IsFriend);
		assertEquals("1990-01-02", b.get(1).DOB);

		List<GetMasterAbuseReport> r = new GetDeactivateMasterDetailParser(reply("{'Status':1,'Response':[{'ID':1,"
				+ "'Descript':'Too busy','IsActive':true},{'ID':2,'Descript':'Other'}]}"), app).Reader();
		assertEquals("1 Too busy, 2 Other", r.get(0).ID + " " + r.get(0).Descript + ", " + r.get(1).ID + " " + r.get(1).Descript);
		// Status 0 with a text Response gives an empty list, not a failure.
		assertTrue(new GetDeactivateMasterDetailParser(reply("{'Status':0,'Response':'No reasons'}"), app).Reader().isEmpty());

		// A reply of another shape fails the parse, and Communicator says so to its listener.
		List<String> told = new ArrayList<>();
		// GetBlockUserParser reads an array, so an object reply fails. The wait allows for the
		// listener being called after parse returns, and the assert shows onParsingComplete never
		// ran.
		new Communicator<GetBlockUserModel>(new ParserListener<GetBlockUserModel>() {
			public void onParsingFailed() {
				told.add("failed");
			}

			public void onParsingComplete(ArrayList<GetBlockUserModel> result) {
				told.add("parsed " + result.size());
			}
		}, false).parse(new GetBlockUserParser(reply("{'Status':0,'Response':'Unknown user'}"), app));
		waitFor(() -> !told.isEmpty());
		assertEquals("[failed]", told.toString());
	}
}
